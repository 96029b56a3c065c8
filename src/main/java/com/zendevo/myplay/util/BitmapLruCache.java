/*
 * Backs Volley's ImageLoader with an in-memory LRU cache of bitmaps keyed by URL, so the least
 * recently used images are evicted once their total byte size passes the limit.
 */
package com.zendevo.myplay.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

public class BitmapLruCache implements ImageCache {

    /**
     * The capacity of 4 * 1024 * 1024 = 4,194,304 is counted in the units sizeOf returns, which
     * here are bytes.
     */
    private LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return calculateSize(key, value);
        }

        protected int calculateSize(String key, Bitmap bitmap) {
            // Counts the pixel memory: a 100x100 ARGB_8888 bitmap has about 400 row bytes, so it
            // takes about 40,000 of the capacity.
            return bitmap.getRowBytes() * bitmap.getHeight();
        }

    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bmap) {
        cache.put(url, bmap);
    }

}
