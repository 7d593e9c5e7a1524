package com.soldaria.GTclass.student.file;

import com.soldaria.GTclass.teacher.utils.TFileUtils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Photo helpers (sampled decode, EXIF rotation: those of TFileUtils) and size/delete helpers for the cache folder.
 */
public class FileUtils extends TFileUtils {

    /** Size in bytes of a file, or of everything under a folder; 0 if it does not exist. */
    public static long getFileOrFilesSize(String filePath) {
        return getSize(new File(filePath));
    }

    private static long getSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /** Human-readable size: "0B", "512B", "1.50KB", "2.00MB", "1.00GB". */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.00");
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            return df.format((double) size / 1048576) + "MB";
        } else {
            return df.format((double) size / 1073741824) + "GB";
        }
    }

    /** Deletes a file, or a folder with everything in it; true if nothing is left. */
    public static boolean deleteFile(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return !file.exists() || file.delete();
    }
}
