/*
 * Singleton memory cache keyed by strings that evicts the least recently read bitmaps first once
 * the base class's byte limit is passed. Its put runs the base put first, which adds the size and
 * may evict through this class's remove and sortedRecyclableBitmaps, and only then stores the new
 * record, all under the one inherited lock. Records are ordered by last-use time, which get
 * refreshes and which remove also refreshes as it returns the bitmap.
 */
package com.netease.loginapi.image.cache.memory.impl;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * @Intro RU算法：实现了{@link BitmapMemoryCache}接口，内存缓存图片
 * 注：此缓存法则中 key 为String 类型
 */
public class RUBitmapCache extends BaseLimitedBitmapCache<String> {

    /**
     * Created eagerly; the constructor is private, so get is the only way to reach this cache.
     */
    private static RUBitmapCache sBitmapCache = new RUBitmapCache();

    public static RUBitmapCache get() {
        return sBitmapCache;
    }

    // Guarded by the inherited mLock, the lock that the base class's put and clear take too.
    private HashMap<String, CacheRecord> mCache = new HashMap<String, CacheRecord>();

    private RUBitmapCache() {
    }

    @Override
    public boolean put(String key, Bitmap value) {
        mLock.lock();
        try {
            boolean success = super.put(key, value);

            if (success) {
                CacheRecord record = new CacheRecord(key, value);
                // A record replaced under the same key takes its size out of the total.
                CacheRecord old = mCache.put(key, record);
                if (old != null) {
                    // E.g. replacing a 2 MB bitmap with a 3 MB one: the base put added 3 MB, this
                    // takes off 2 MB, a net change of 1 MB.
                    increaseCacheSize((int) -old.getSize());
                }
            }
            return success;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public Bitmap remove(Object key) {
        mLock.lock();
        try {
            CacheRecord record = mCache.get(key);
            if (record == null) {
                return null;
            }
            mCache.remove(key);
            // The size stored in the record lowers the total, even once its bitmap is recycled.
            increaseCacheSize((int) -record.getSize());
            // Returns null if the bitmap was recycled; reading through getBitmap also counts a use
            // on the discarded record.
            return record.getBitmap();
        } finally {
            mLock.unlock();
        }

    }

    @Override
    public boolean contains(String key) {
        mLock.lock();
        try {
            return mCache.get(key) != null;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public int count() {
        return mCache.size();
    }

    @Override
    public Collection<String> keys() {
        mLock.lock();
        try {
            // Returns the map's live key set, which the base clear copies before removing.
            return mCache.keySet();
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public Bitmap get(Object key) {
        mLock.lock();
        try {
            CacheRecord record = mCache.get(key);
            if (record != null) {
                return record.getBitmap();
            }
            return null;
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public CacheRecord[] sortedRecyclableBitmaps() {
        // Called from the base put while the lock is held, so the map cannot change while it is
        // copied.
        CacheRecord[] records = new CacheRecord[count()];
        int i = 0;
        Iterator<CacheRecord> iterator = mCache.values().iterator();
        while (iterator.hasNext()) {
            records[i] = iterator.next();
            i++;
        }
        // Sorted ascending by last-use time, so the longest-unread record comes first and is
        // evicted first.
        Arrays.sort(records, mRecyclePolicy);

        return records;
    }

    private Comparator<CacheRecord> mRecyclePolicy = new Comparator<CacheRecord>() {

        @Override
        public int compare(CacheRecord record1, CacheRecord record2) {
            // Equal times compare as 0; Arrays.sort on objects is stable, so ties keep the map's
            // iteration order.
            if (record1.getLeastUsedTime() > record2.getLeastUsedTime()) {
                return 1;
            } else if (record1.getLeastUsedTime() < record2.getLeastUsedTime()) {
                return -1;
            }

            return 0;
        }
    };
}
