/*
 * Process-wide bitmap store in a static HashMap keyed by int id; caching an id again replaces its
 * bitmap, and an unknown id returns null.
 */
package com.lantalio.atom.gloryhome.utils;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 功能描述：临时内存缓存
 */
public class BitmapCache {

    private static Map<Integer, Bitmap> tempMemoryCaches = new HashMap<Integer, Bitmap>(); 

    public static void cacheBitmap(int id, Bitmap bitmap) {
        tempMemoryCaches.put(id, bitmap);
    }
    
    public static Bitmap getBitmap(int id) {
        return tempMemoryCaches.get(id);
    }
    
}
