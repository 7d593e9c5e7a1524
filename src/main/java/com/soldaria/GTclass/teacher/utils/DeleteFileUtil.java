package com.soldaria.GTclass.teacher.utils;

import java.io.File;

/**
 * 删除文件或整个文件夹
 */
public class DeleteFileUtil {

    /**
     * Deletes the file, or the folder with everything in it. Returns false when the path does not
     * exist or something could not be deleted.
     */
    public static boolean delete(String fileName) {
        if (fileName == null) {
            return false;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        }
        return deleteFile(file);
    }

    private static boolean deleteFile(File file) {
        boolean ok = true;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= deleteFile(child);
                }
            }
        }
        return file.delete() && ok;
    }
}
