/*
 * Memory limits for the image code. Both are fixed when the class loads; the cache limit comes
 * from the heap the runtime allows, for example 32 MB for a 256 MB heap.
 */
package com.netease.loginapi.image;

/**
 * 图片模块的内存限额
 */
public final class BitmapConstant {

    /**
     * Largest decoded size of one bitmap, in bytes (4 MB, about 1280x800 in ARGB_8888). Bigger
     * pictures are sampled down when decoded, and enlarging stops at this size.
     */
    public static final long MAX_BITMAP_SIZE = 4L * 1024 * 1024;

    /**
     * Total size of the bitmaps kept in the memory cache, in bytes: an eighth of the heap the
     * process may use, as Android advises for bitmap caches.
     */
    public static final long MAX_CACHE_SIZE = Runtime.getRuntime().maxMemory() / 8;

    /**
     * No instances.
     */
    private BitmapConstant() {
    }
}
