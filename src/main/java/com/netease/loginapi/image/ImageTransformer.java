package com.netease.loginapi.image;

import android.graphics.Bitmap;

/**
 * 图片变换：图片读取后、缓存与显示前对其进行处理（如裁剪、圆角）
 */
public interface ImageTransformer {

    /**
     * Runs on a background thread.
     *
     * @param source the bitmap as read, never null
     * @return the bitmap to cache and show in its place
     */
    Bitmap transform(Bitmap source);
}
