/*
 * Stores bitmaps as files in a hidden folder on external storage and reads them back. Each file is
 * named by the MD5 digest of its URL, so a save and a later read of the same URL use the same
 * file.
 */
package com.soldaria.GTclass.student.bitmaputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.soldaria.GTclass.teacher.utils.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LocalCacheUtils {

    private static final String CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.lsexfile";

    /**
     * Reads the cached file for this URL and decodes it.
     */
    public Bitmap getBitmapFromLocal(String url) { // 本地缓存
        Bitmap decodeStream = null;
        try {
            String fileName = Md5Util.digest(url); // 特殊字符串不好保存, 使用MD5转换文件名

            File file = new File(CACHE_PATH, fileName);
            try (FileInputStream in = new FileInputStream(file)) {
                decodeStream = BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Any failure, including a missing cache file, yields null, so callers can treat null
            // as a cache miss.
            return null;
        }
        return decodeStream;
    }

    public void setBitmapToLocal(String url, Bitmap bitmap) {
        try {
            String fileName = Md5Util.digest(url); // 特殊字符串不好保存, 使用MD5转换文件名

            File file = new File(CACHE_PATH, fileName);

            // The folder is created on the first save; the read path never creates it.
            File file2 = file.getParentFile();
            if (!file2.exists()) {
                file2.mkdirs(); // 创建文件夹
            }

            try (FileOutputStream out = new FileOutputStream(file)) {
                // Saved as JPEG at quality 100 whatever the source format was, so any transparency
                // in the bitmap is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
