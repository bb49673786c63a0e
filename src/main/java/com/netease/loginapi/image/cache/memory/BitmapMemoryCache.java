package com.netease.loginapi.image.cache.memory;

import android.graphics.Bitmap;

import com.netease.loginapi.image.cache.BitmapCache;

/**
 * 内存图片缓存
 */
public interface BitmapMemoryCache<K> extends BitmapCache<K, Bitmap> {

    /**
     * True when the key has a record, also when it was put with a null bitmap to mark a failed
     * read.
     */
    boolean contains(K key);
}
