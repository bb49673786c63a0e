/*
 * Receives a task's load callbacks: onPreLoad when it starts, then onSuccess or onFail with a
 * message.
 */
package com.netease.loginapi.image;

/**
 * 图片读取进度回调
 * 
 * */
public interface Progressable {
    public static final int INDETERMINED_PROGRESS = -1;

    public void onPreLoad();

    public void onProgress(float progress);

    public void onSuccess();

    public void onFail(String msg);
}
