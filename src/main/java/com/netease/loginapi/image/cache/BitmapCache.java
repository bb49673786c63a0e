/*
 * Generic cache contract keyed by K: put, get, remove, clear, entry count, total size and key
 * listing.
 */
package com.netease.loginapi.image.cache;

import java.util.Collection;

/**
 * <b>功能描述</b>：Bitmap缓存模块<br>
 */
public interface BitmapCache<K,V> {

    boolean put(K key, V bitmap);

    V get(Object key);

    V remove(Object key);

    void clear();

    int count();

    long cacheSize();

    Collection<K> keys();

}
