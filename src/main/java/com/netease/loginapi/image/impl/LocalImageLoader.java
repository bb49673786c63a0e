/*
 * Loads a local image by handing the task's URI and compression arguments to BitmapUtils.compress
 * and wraps the bitmap with that URI; a null result becomes an ImageException. Nothing runs in the
 * background, so stop has nothing to do.
 */
package com.netease.loginapi.image.impl;

import android.graphics.Bitmap;

import com.netease.loginapi.image.BitmapUtils;
import com.netease.loginapi.image.ImageCompressArgs;
import com.netease.loginapi.image.ImageException;
import com.netease.loginapi.image.ImageLoader;
import com.netease.loginapi.image.ImageResult;
import com.netease.loginapi.image.TaskInput;

public class LocalImageLoader implements ImageLoader {

    @Override
    public ImageResult fetch(TaskInput taskInput) throws ImageException {
        ImageCompressArgs compressArgs = taskInput.getCompressArgs();
        Bitmap bitmap = BitmapUtils.compress(taskInput.uri, compressArgs);
        if (bitmap != null) {
            return new ImageResult(taskInput.uri, bitmap);
        }
        throw new ImageException("Can not fetch bitmap in local path:" + taskInput.uri);
    }

    @Override
    public void stop() {
    }
}
