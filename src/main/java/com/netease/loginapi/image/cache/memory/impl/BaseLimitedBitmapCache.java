/*
 * Keeps a running byte total of cached bitmaps, and whenever a put pushes it over
 * MAX_LIMITED_SIZE, evicts records in the order a subclass supplies until the total fits again.
 * Subclasses own the actual map and implement remove, keys and the eviction order. When they drop
 * a record they must lower the total through increaseCacheSize. The shared reentrant lock lets a
 * subclass's put wrap this put and call back into its own locked remove and
 * sortedRecyclableBitmaps. CacheRecord carries each entry's bitmap, its size at insertion, and the
 * use count and last-use time that eviction orders sort on.
 */
package com.netease.loginapi.image.cache.memory.impl;

import android.graphics.Bitmap;

import com.netease.loginapi.image.BitmapConstant;
import com.netease.loginapi.image.BitmapUtils;
import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BaseLimitedBitmapCache<K> implements BitmapMemoryCache<K> {

    //最大缓存尺寸
    static final long MAX_LIMITED_SIZE = BitmapConstant.MAX_CACHE_SIZE;

    //缓存图片占用内存的大小
    private AtomicInteger mCachedSize = new AtomicInteger(0);
    /**
     * Reentrant, so a subclass may hold it around a call to put or clear and still enter its own
     * locked methods from inside.
     */
    protected ReentrantLock mLock = new ReentrantLock();

    public BaseLimitedBitmapCache() {
    }

    @Override
    public boolean put(K key, Bitmap bitmap) {
        mLock.lock();
        try {
            // A null bitmap adds nothing and still reports success, so a subclass may go on to
            // store a zero-size record for the key.
            if (bitmap == null)
                return true;

            int size = (int) bitmapSize(bitmap);

            // The size is counted before eviction, so the new bitmap itself can push the total
            // over the limit; in a subclass that stores the entry only after this put returns, as
            // RUBitmapCache does, the new entry is never an eviction candidate.
            mCachedSize.addAndGet(size);

            print("#CacheSize:" + sizeDesc(mCachedSize.get()));

            //回收
            if (mCachedSize.get() > MAX_LIMITED_SIZE) {
                // Example: with a limit of 10 MB and a total of 12 MB after this put, records are
                // taken from the front of this array and removed until the total is 10 MB or less,
                // or the array runs out.
                CacheRecord[] records = sortedRecyclableBitmaps();

                int index = 0;
                while (mCachedSize.get() > MAX_LIMITED_SIZE && index < records.length) {
                    CacheRecord record = records[index];

                    Bitmap bm = record.bitmap();
                    index++;
                    print("#回收图片:" + record.key);
                    // A record whose bitmap is recycled or destroyed is dropped without measuring
                    // it, relying on the subclass's remove to subtract its stored size.
                    if (bm == null) {
                        remove(record.key);
                        continue;
                    }

                    int preSize = mCachedSize.get();

                    remove(record.key);

                    // If remove left the total unchanged, the subclass did not account for the
                    // record, so the bitmap's size is taken off here to keep the loop moving
                    // toward the limit.
                    if (preSize == mCachedSize.get()) {
                        increaseCacheSize((int) -bitmapSize(bm));
                    }
                }
            }
        } finally {
            mLock.unlock();
        }

        return true;

    }

    void print(Object message) {
    }

    String sizeDesc(long size) {
        // Converts bytes to megabytes for logging, e.g. 3145728 becomes "3.0mb".
        return ((float) size / 1024 / 1024) + "mb";
    }

    /**
     * 增加此处缓存的大小
     *
     * @param size 图片加载到内存的大小
     */
    protected void increaseCacheSize(int size) {
        mCachedSize.addAndGet(size);
    }

    /**
     * 回收排序规则
     *
     * @return 按照回收排序规则排序后的缓存列表
     */
    public abstract CacheRecord[] sortedRecyclableBitmaps();

    /**
     * 缓存中的图片总大小
     */
    @Override
    public long cacheSize() {
        return mCachedSize.get();
    }

    /**
     * 清空缓存
     */
    @Override
    public void clear() {
        mLock.lock();
        try {
            // The copy is needed because a subclass's keys may be a live view of its map, which
            // remove changes during the loop.
            Collection<K> keys = keys();
            List<K> keysCopy = new ArrayList<K>();
            keysCopy.addAll(keys);
            for (K key : keysCopy) {
                remove(key);
            }
            // Forces the total to zero afterwards, so any difference between the total and the
            // removed records' sizes is discarded.
            mCachedSize.set(0);
            System.gc();
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 获取Bitmap理论占用的内存容量
     */
    public static long bitmapSize(Bitmap bitmap) {
        // Computes the size from width, height and pixel config rather than from the pixel buffer;
        // null counts as 0.
        return bitmap == null ? 0 : BitmapUtils.bitmapSize(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
    }

    /**
     * 图片信息
     */
    public static class CacheRecord {

        private Object key;

        //使用次数
        private int usedTimes;

        //图片占用内存的总字节数
        private long size;
        //最近一次使用时间
        private long leastUsedTime;
        //创建时间
        private long createTime;

        private Bitmap bitmap;

        public CacheRecord(Object key, Bitmap bitmap) {
            this.key = key;
            this.bitmap = bitmap;
            // Both times start equal, so a record that is never read sorts by its insertion time.
            this.leastUsedTime = this.createTime = System.currentTimeMillis();
            // Fixed here, so later subtraction uses this value even after the bitmap is recycled
            // or destroyed.
            this.size = bitmapSize(bitmap);
        }

        public Object getKey() {
            return key;
        }

        public long getSize() {
            return size;
        }

        public int getUsedTimes() {
            return usedTimes;
        }

        public long getLeastUsedTime() {
            return leastUsedTime;
        }

        public long getCreateTime() {
            return createTime;
        }

        /**
         * Counts a use and refreshes the last-use time, moving the record later in a last-use
         * ordering; bitmap() reads without touching either.
         */
        public Bitmap getBitmap() {
            ++usedTimes;
            leastUsedTime = System.currentTimeMillis();
            return bitmap();
        }

        public Bitmap bitmap() {
            // Returns null for a destroyed or recycled bitmap, which is what the eviction loop in
            // put tests for.
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            return bitmap;
        }

        /**
         * Drops only the reference; the cache total is not changed here.
         */
        public void destory() {
            bitmap = null;
        }

        @Override
        public boolean equals(Object obj) {
            // Records holding equal non-null bitmaps are equal; anything else falls back to
            // identity.
            if (obj != null && obj instanceof CacheRecord) {
                CacheRecord other = (CacheRecord) obj;
                if (bitmap != null && bitmap.equals(other.bitmap)) {
                    return true;
                }
            }
            return super.equals(obj);
        }

        @Override
        public int hashCode() {
            return bitmap.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("Key:")
                    .append(key)
                    .append(" UsedTimes:")
                    .append(usedTimes)
                    .append(" LeastUseTime:")
                    .append(leastUsedTime);
            return sb.toString();
        }
    };
}
