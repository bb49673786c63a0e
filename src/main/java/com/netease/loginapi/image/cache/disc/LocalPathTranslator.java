package com.netease.loginapi.image.cache.disc;

/**
 * 本地缓存路径转换器：由图片ID得到其本地缓存文件路径
 */
public interface LocalPathTranslator {

    /**
     * @param imageId the task's image id
     * @return absolute path of the file that caches this image, or null for no disk cache
     */
    String translate(String imageId);
}
