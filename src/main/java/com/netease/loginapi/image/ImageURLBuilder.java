package com.netease.loginapi.image;

/**
 * 图片URL构造器：由任务设定生成图片地址
 */
public interface ImageURLBuilder {

    /**
     * @param input the task as configured so far; its image id is usually what the URL is built from
     * @return the URI to load the picture from
     */
    String url(TaskInput input);
}
