package com.netease.loginapi.image;

/**
 * 图片加载器：从一个来源（本地路径、网络）同步读取一张图片
 */
public interface ImageLoader {

    /**
     * Memory budget in bytes for reading one picture body wholly in memory. A remote body is
     * buffered and then copied out, so only a body up to a third of this is read in memory; a
     * bigger one, or one of unknown length, goes through a temporary file.
     */
    int MAX_IN_MEM_SIZE = 1024 * 1024;

    /**
     * Reads the picture that taskInput names, compressed with taskInput.getCompressArgs().
     *
     * @return the picture and the path it was read from, or null when the load was stopped
     * @throws ImageException when the picture cannot be read
     */
    ImageResult fetch(TaskInput taskInput) throws ImageException;

    /**
     * Asks a running fetch to stop; it may be called from another thread.
     */
    void stop();
}
