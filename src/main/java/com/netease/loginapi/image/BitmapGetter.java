/*
 * Lets a holder report the bitmap it shows now without the caller knowing its concrete type.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;

/**
 * A drawable, or any holder, that can tell which bitmap it shows. ImageReader reads it to learn
 * whether a view already shows a bitmap.
 */
public interface BitmapGetter {

    Bitmap getBitmap();
}
