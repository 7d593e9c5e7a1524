/*
 * Extracts every entry of a zip archive into a target directory, reading entry names with the
 * gb2312 charset. unzip walks the entries in order and turns backslashes in each name into forward
 * slashes. It then rejects any entry whose canonical path falls outside the target directory.
 * Directory entries go to mkDirs, and file entries are streamed through outFile using one buffer
 * that all entries share. mkDirs builds a path one segment at a time and creates each level that
 * is missing, and the static mContext is overwritten on every unzip call.
 */
package com.soldaria.GTclass.teacher.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * zip解压缩工具类
 */
public class TZipUtil {
    private static Context mContext;


    /**
     * Throws IOException if the archive cannot be opened or an entry would land outside outFile.
     * The archive is closed in the finally block even when an entry fails, but files already
     * written stay on disk.
     */
    public static void unzip(Context context, File inFile, File outFile,String fileId) throws IOException {
        ZipFile zipFile = new ZipFile(inFile, "gb2312");
        try {
        mContext=context;
        Enumeration<ZipEntry> em = zipFile.getEntries();
        // 1 << 20 is 1,048,576 bytes, allocated once and reused for every entry rather than once
        // per file.
        byte[] buf = new byte[1 << 20];
        while (em.hasMoreElements()) {
            ZipEntry ze = em.nextElement();
            // 替换 \\斜杠 为系统可识别的斜杠。
            String fileName = ze.getName().replaceAll("\\\\", "/");
            File outItemFile = new File(outFile, fileName);
            // Canonical paths resolve names such as "../x" before the check, and the first entry
            // that escapes aborts the whole extraction.
            if (!isInsideDir(outFile, outItemFile)) {
                throw new IOException("Zip entry is outside of the target dir: " + ze.getName());
            }
            if (ze.isDirectory()) {
                mkDirs(outItemFile);
            } else {
                InputStream is = zipFile.getInputStream(ze);
                try {
                    outFile(outItemFile, is, buf);
                } finally {
                    // Closed in finally so each entry's stream is released even if writing its
                    // file fails.
                    is.close();
                }
            }
        }
        } finally {
            zipFile.close();
        }
    }


    /**
     * Appending a separator to the prefix stops a sibling directory from matching by name prefix:
     * with dir /data/out and file /data/out2/a, the prefix is "/data/out/", so the result is
     * false.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.equals(dirPath) || filePath.startsWith(prefix);
    }

    /**
     * 把输入流中的数据，全部写入 outItemFile 文件中
     *
     * @param outItemFile 欲写入的文件
     * @param is          字符数据源
     * @param buf         中转数组
     * @throws IOException IO异常
     */
    private static void outFile(File outItemFile, InputStream is, byte[] buf) throws IOException {
        // 进行判断 文件父目录是否存在。不存在就建立
        File parentFile = outItemFile.getParentFile();
        if (!parentFile.exists()) {
            mkDirs(parentFile);
        }
        // outItemFile 中获取IO输出流。
        FileOutputStream fos = new FileOutputStream(outItemFile);
        try {
            int len;
            // read returns -1 at end of stream, and only len bytes are written because the last
            // read usually fills just part of the buffer.
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } finally {
            fos.close();
        }
    }

    /**
     * 使用 广度优先 遍历 多级目录。
     *
     * @param files 初始化待遍历的目录文件
     * @return 目录下 所有目录及文件 数组
     */
    private File[] eachFiles(File[] files) {
        // Breadth-first walk: each file taken from the queue is recorded before its children are
        // queued. For input [a], where a holds b and c and b holds d, the result is [a, b, c, d],
        // with b and c in listFiles order.
        List<File> list = new ArrayList<File>();
        LinkedList<File> tasks = new LinkedList<File>(Arrays.asList(files));
        while (!tasks.isEmpty()) {
            File task = tasks.remove();
            list.add(task);
            if (task.isDirectory()) {
                for (File c : task.listFiles())
                    tasks.add(c);
            }
        }
        return list.toArray(new File[]{});
    }

    /**
     * 把数组中的路径，全部转换成绝对路径
     *
     * @param files 路径文件数组
     * @return 绝对路径文件数组
     */
    private static File[] toAbs(File[] files) {
        // Resolves each path against the current working directory, keeping the input order and
        // length.
        ArrayList<File> list = new ArrayList<File>();
        for (File f : files) {
            list.add(f.getAbsoluteFile());
        }
        return list.toArray(new File[]{});
    }


    /**
     * 建立文件目录
     *
     * @param myFile 文件目录
     */
    private static void mkDirs(File myFile) {
        String os = System.getProperty("os.name");
        String regex = "Windows.*";
        if (!myFile.exists()) {
            String[] filePathArr;
            // On Windows the split pattern is two backslash characters, which as a regex matches
            // one backslash. Elsewhere backslashes become "/" before splitting on the separator.
            if (Pattern.matches(regex, os)) {
                filePathArr = myFile.getPath().split(File.separator + File.separator, -1);
            } else {
                filePathArr = myFile.getPath().replaceAll("\\\\", "/").
                        split(File.separator, -1);
            }
            // Rebuilds the path one prefix at a time and creates each level with mkdir. On Unix
            // "/a/b" splits to ["", "a", "b"], giving "/", "/a/" and "/a/b/".
            String filePath = "";
            for (int i = 0; i < filePathArr.length; i++) {
                if (i == 0) {
                    filePath = filePathArr[i] + File.separator;
                } else {
                    filePath += filePathArr[i] + File.separator;
                }
                File mkFile = new File(filePath);
                if (!mkFile.exists()) {
                    mkFile.mkdir();
                }
            }
        }
    }

}
