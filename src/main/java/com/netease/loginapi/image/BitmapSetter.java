package com.netease.loginapi.image;

/**
 * A target other than a View that an image task binds into; it receives the loaded bitmap, or the
 * default/error one, together with the task it came from.
 */
public interface BitmapSetter {

    /**
     * Called on the main thread. result.bitmap holds the bitmap to show.
     */
    void setBitmap(TaskResult result);
}
