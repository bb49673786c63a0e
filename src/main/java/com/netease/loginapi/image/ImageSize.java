/*
 * Immutable pixel dimensions; toString gives "1280x800" for a width of 1280 and a height of 800.
 */
package com.netease.loginapi.image;

/**
 * 图片或屏幕尺寸，单位像素
 */
public class ImageSize {

    public final int width;

    public final int height;

    public ImageSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
