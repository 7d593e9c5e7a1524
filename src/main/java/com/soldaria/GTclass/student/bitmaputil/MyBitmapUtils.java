/*
 * Loads bitmaps for ImageViews through three tiers: a process-wide memory LRU cache checked on the
 * main thread, then a disk cache and a network download run in an AsyncTask. A finished load goes
 * into memory, and a downloaded one onto disk as well, before it is shown. The URL set as the
 * view's tag decides whether a late result may still be drawn, so a reused view shows only its
 * newest image.
 */
package com.soldaria.GTclass.student.bitmaputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows an image URL in an ImageView: from memory, else from the disk cache (LocalCacheUtils),
 * else downloaded and put in both caches.
 */
public class MyBitmapUtils {

    /**
     * Shared by every instance because it is static; capacity is one eighth of the heap limit in
     * bytes, e.g. a 256 MB limit gives 32 MB.
     */
    private static final LruCache<String, Bitmap> memoryCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Counts bytes so the units match the capacity: a bitmap of 720 rows with 4320
                    // bytes each costs 3,110,400.
                    return value.getRowBytes() * value.getHeight();
                }
            };

    private final LocalCacheUtils localCacheUtils = new LocalCacheUtils();

    public void disPlay(ImageView imageView, String url) {
        if (imageView == null || url == null) {
            return;
        }
        // Tagged first, so that a download started for an earlier URL no longer shows here.
        imageView.setTag(url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Each memory miss starts its own task, so two quick calls for one URL load it twice.
        new LoadTask(imageView, url).execute();
    }

    private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView imageView;
        private final String url;

        LoadTask(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = localCacheUtils.getBitmapFromLocal(url);
            if (bitmap == null) {
                bitmap = download(url);
                if (bitmap != null) {
                    localCacheUtils.setBitmapToLocal(url, bitmap);
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            memoryCache.put(url, bitmap);
            // The view may have been given another URL meanwhile.
            if (url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Returns null on a non-200 status, on any exception, or for a stream the decoder cannot read;
     * connect and read each time out after 10 seconds.
     */
    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
