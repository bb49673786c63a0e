/*
 * Downloads an image over HTTP and decodes it with the task's compression arguments, streaming the
 * body into memory or into a temp file in the app cache directory depending on the announced
 * length. Progress goes to the task's Progressable through a handler on the main looper, so
 * callbacks run on the UI thread while fetch runs on the caller's thread. The volatile stop flag
 * is checked before the request, on every read and after the copy; a stopped fetch deletes its
 * temp file and returns null. The HTTP response is closed on every path.
 */
package com.netease.loginapi.image.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.image.BitmapUtils;
import com.netease.loginapi.image.ImageCompressArgs;
import com.netease.loginapi.image.ImageException;
import com.netease.loginapi.image.ImageLoader;
import com.netease.loginapi.image.ImageResult;
import com.netease.loginapi.image.Progressable;
import com.netease.loginapi.image.TaskInput;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class RemoteImageLoader implements ImageLoader {

    private static final int BUFFER_SIZE = 1024 * 2;

    /**
     * Written by stop and read by fetch, possibly on another thread; volatile makes the change
     * visible without locking.
     */
    volatile boolean stop;

    /**
     * Consumes every message; only ProgressObj payloads reach the listener.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof ProgressObj) {
                ProgressObj progressObj = (ProgressObj) msg.obj;
                progressObj.progressable.onProgress(progressObj.percent);
            }
            return true;
        }
    });

    @Override
    public ImageResult fetch(TaskInput taskInput) throws ImageException {
        HttpResponse response = null;
        File localFile = null;
        FileOutputStream fos = null;
        try {

            File cacheDir = URSdk.getContext().getCacheDir();

            if (cacheDir != null) {
                // A missing cache directory or an unwritable file leaves localFile null, which
                // later forces the in-memory route or a failure.
                localFile = File.createTempFile("img_", "_tmp", cacheDir);
            } else {
                print("#读取本地图片缓存文件夹失败。");
            }

            if (localFile != null && !localFile.canWrite()) {
                print("#创建本地图片缓存失败，文件不可写。");
                localFile = null;
            }


            if (stop) {
                if (localFile != null) {
                    localFile.delete();
                }
                return null;
            }
            response = URSHttp.sync().create().get(taskInput.uri, (List) taskInput.params);
            int code = response.getStatusLine().getStatusCode();
            // Only 200 and 206 are accepted; any other status becomes a NORMAL-level exception
            // whose message is the code.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new ImageException(ImageException.SeriousLevel.NORMAL, code + "");
            }

            int length = 0;
            List<Header> contentSizes = response.getHeaders("Content-Length");
            if (contentSizes != null && contentSizes.size() > 0)
                length = Integer.valueOf(contentSizes.get(0).getValue());

            // Accept-Length is read only when Content-Length is absent or zero; length stays 0 if
            // neither gives a value.
            if (length == 0) {//尝试取Header中的标识
                List<Header> acceptContentSizes = response.getHeaders("Accept-Length");
                if (acceptContentSizes != null && acceptContentSizes.size() > 0) {
                    length = Integer.valueOf(acceptContentSizes.get(0).getValue());
                }
            }

            // An unknown length (0) never goes to memory; e.g. a 30000-byte body is buffered in
            // memory only if MAX_IN_MEM_SIZE is at least 90000.
            boolean inMemory = length != 0 && length <= MAX_IN_MEM_SIZE / 3;//较小的图片直接在内存中读取
            // With no temp file and no memory route there is nowhere to put the body, so this
            // fails as SERIOUS.
            if (localFile == null && !inMemory) {
                print("#图片大小超过限定值并且无法访问本地存储以创建缓存文件，无法执行请求。");
                throw new ImageException(ImageException.SeriousLevel.SERIOUS, "图片大小超过限定值并且无法访问本地存储以创建缓存文件，无法执行请求");
            }


            if (!inMemory) {
                print("#图片大小超过限定值，将写入本地后再读取。file length:" + length);
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            long total = 0;
            InputStream is = response.getEntity();
            // Presized to the announced length; when the file also exists both streams are
            // written, so a file copy is made even for in-memory images.
            ByteArrayOutputStream os = inMemory ? new ByteArrayOutputStream(length) : null;
            if (localFile != null)
                fos = new FileOutputStream(localFile);

            // An unknown length gets one indeterminate progress report before reading starts.
            if (length == 0 && taskInput.getProgressable() != null) {
                Message message = mHandler.obtainMessage();
                message.obj = new ProgressObj(Progressable.INDETERMINED_PROGRESS, taskInput.getProgressable());
                mHandler.sendMessage(message);
            }

            // The stop check comes after the read, so a stop ends the copy after at most one more
            // chunk.
            while ((len = is.read(buffer)) != -1 && !stop) {
                if (taskInput.getProgressable() != null && length != 0) {
                    Message message = mHandler.obtainMessage();
                    // Progress is computed before this chunk is counted, so it lags one chunk:
                    // with length 4096 and 2048-byte reads, reports are 0.0 and 0.5, and 1.0 is
                    // not sent.
                    message.obj = new ProgressObj((float) (total / (double) length), taskInput.getProgressable());
                    mHandler.sendMessage(message);
                }
                if (os != null)
                    os.write(buffer, 0, len);
                if (fos != null)
                    fos.write(buffer, 0, len);
                total += len;
            }
            if (fos != null) {
                fos.flush();
                fos.close();
            }
            if (os != null)
                os.close();

            // A stop during the copy leaves a partial body, which is discarded instead of decoded.
            if (stop) {
                if (localFile != null && localFile.exists()) {
                    localFile.delete();
                }
                return null;
            }

            ImageCompressArgs compressArgs = taskInput.getCompressArgs();
            Bitmap bitmap = null;
            if (inMemory) {
                // os is non-null here because it was created exactly when inMemory is true.
                byte[] content = os.toByteArray();
                bitmap = BitmapUtils.compress(content, compressArgs);
            } else if (localFile != null) {
                // Decodes from the file path; a null bitmap from a failed decode is returned in
                // the result rather than thrown.
                bitmap = BitmapUtils.compress(localFile.getAbsolutePath(), compressArgs);
            }
            // The result names the temp file's path, or an empty string when no temp file was
            // created.
            return new ImageResult(localFile == null ? "" : localFile.getAbsolutePath(), bitmap);

        } catch (Exception e) {
            // Every failure, including IO and header parsing errors, leaves as an ImageException,
            // after the temp file is closed and deleted.
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException ignored) {
            }
            if (localFile != null)
                localFile.delete();
            throw ImageException.from(e);
        } finally {
            if (response != null)
                response.close();
        }

    }

    @Override
    public void stop() {
        // Only sets the flag; a fetch in progress notices it at its next check.
        stop = true;
    }

    private void print(Object object) {
    }

    /**
     * Pairs a percent with its listener so the main-thread handler can deliver both from one
     * message object.
     */
    static class ProgressObj {
        public float percent;
        public Progressable progressable;

        public ProgressObj(float percent, Progressable progressable) {
            this.percent = percent;
            this.progressable = progressable;
        }
    }
}
