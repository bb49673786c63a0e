/*
 * Runtime exception for image operations that carries a severity, NORMAL unless a constructor sets
 * another.
 */
package com.netease.loginapi.image;

/**
 * 图片运算产生的错误
 */
public class ImageException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private SeriousLevel mSeriousLevel = SeriousLevel.NORMAL;

    public ImageException(Throwable throwable, SeriousLevel level) {
        super(throwable);
        mSeriousLevel = level;
    }

    public ImageException(SeriousLevel level, String message) {
        super(message);
        mSeriousLevel = level;
    }

    public ImageException(String message) {
        super(message);
    }

    public SeriousLevel getSeriousLevel() {
        return mSeriousLevel;
    }

    public static ImageException from(Exception e) {
        // Keeps an existing ImageException with its own severity; any other exception is wrapped
        // at NORMAL.
        if (e instanceof ImageException) {
            return (ImageException) e;
        }
        return new ImageException(e, SeriousLevel.NORMAL);
    }

    public enum SeriousLevel {
        NORMAL, SERIOUS
    }
}
