package com.soldaria.GTclass.teacher.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.soldaria.GTclass.student.util.StringVlue;

import java.io.IOException;

/**
 * 文件与图片工具类
 */
public class TFileUtils {

    /**
     * Largest size getSmallBitmap keeps; bigger pictures are decoded at a smaller scale.
     */
    private static final int SMALL_WIDTH = 480;
    private static final int SMALL_HEIGHT = 800;

    /**
     * Storage root ending in "/", the same root the student side uses.
     */
    public static String getSDPath() {
        return StringVlue.getSDPath();
    }

    /**
     * Folder of the teacher's downloaded courseware: archives and their unpacked folders.
     */
    public static String getTeacherFile() {
        return getSDPath() + ".lsexfile/";
    }

    /**
     * Decodes the picture at filePath scaled down by a power of two, so that it fits within
     * 480x800 (or 800x480). Returns null if the file cannot be decoded.
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = Math.min(options.outWidth, options.outHeight);
        int height = Math.max(options.outWidth, options.outHeight);
        int inSampleSize = 1;
        while (width > reqWidth * inSampleSize || height > reqHeight * inSampleSize) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * 读取图片的旋转角度 (0, 90, 180 or 270) from its EXIF orientation; 0 when there is none.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns the bitmap turned clockwise by degree. The source is recycled when a new bitmap is
     * made; a null bitmap is returned as is.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
