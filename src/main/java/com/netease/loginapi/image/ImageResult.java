/*
 * Immutable pair returned by ImageLoader.fetch; callers must handle both an empty path and a null
 * bitmap, as the accessors' contracts allow.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

/**
 * 图片加载器读取结果：图片与其所在的本地路径
 */
public class ImageResult {

    /**
     * Local file the picture was read from or written to; empty when it was read in memory only.
     */
    private final String path;

    private final Bitmap image;

    public ImageResult(String path, Bitmap image) {
        this.path = path;
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    /**
     * May be null when the file could not be decoded.
     */
    public Bitmap getImage() {
        return image;
    }
}
