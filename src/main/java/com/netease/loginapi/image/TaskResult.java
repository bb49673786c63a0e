/*
 * Carries the outcome of one image fetch back to the caller: the bitmap, whether it came from
 * network, disk or memory, the cached local path, any exception and any Callable result. Both
 * constructors copy the identifying fields from the originating TaskInput through fromTaskInput
 * and keep a reference to that input.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;

/**
 * <b>功能描述</b>：异步抓图流程返回结果<br>
 */
public class TaskResult {
    /**
     * 网络加载
     */
    public final static int SRC_NETWORK = 1;
    /**
     * 本地文件加载
     */
    public final static int SRC_DISK = 2;
    /**
     * 内存加载
     */
    public final static int SRC_MEMORY = 3;

    /**
     * 该结果是从何处得到的
     */
    public int src;

    public int who;

    public String uri;
    /**
     * 图片ID
     */
    public Object imageId;

    /**
     * 缓存到本地的图片路径
     */
    public String localPath;

    /**
     * 默认的图片
     */
    public Object defBitmap;

    /**
     * 执行过程中发生的异常
     */
    public ImageException e;

    /**
     * 生成的BITMAP对象
     */
    public Bitmap bitmap;
    /**
     * 如果有，则此字段是{@link ImageReader.Callable}的执行结果
     */
    public Object callableResult;

    public BitmapMemoryCache<String> bitmapMemCache;

    public Object pkg;

    public TaskInput taskInput;

    // ------------------------------------- Public Method
    public void fromTaskInput(TaskInput input) {
        this.who = input.who;
        this.uri = input.uri;
        // Stored as Object, although TaskInput keeps it as a String.
        this.imageId = input.getImageId();
        this.pkg = input.pkg;
        // Takes whatever the input holds: an Integer resource id, a Drawable, a Bitmap or null.
        this.defBitmap = input.getDefaultBitmap();
        this.taskInput = input;
    }

    public TaskResult(TaskInput input) {
        fromTaskInput(input);
        this.taskInput = input;
    }

    public TaskResult(TaskInput input, Bitmap bitmap) {
        fromTaskInput(input);
        this.taskInput = input;
        this.bitmap = bitmap;
    }
}
