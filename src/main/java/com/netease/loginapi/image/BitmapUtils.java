/*
 * Decodes images from bytes, files or existing Bitmaps while bounding their memory use. The byte
 * and file paths first decode only the bounds, let limitBitmapSize turn the estimated pixel memory
 * into a power-of-two sample size against MAX_BITMAP_SIZE, decode the subsampled image, and then
 * pass it to scaleBitmap, which shrinks it further by the factor ImageCompressArgs computes.
 * NO_COMPRESS mode skips every step except applying the preferred config.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.netease.loginapi.util.Trace;

public class BitmapUtils {

    static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Byte limit that limitBitmapSize compares the estimated pixel memory against.
     */
    public static final long MAX_BITMAP_SIZE = BitmapConstant.MAX_BITMAP_SIZE;

    /**
     * <pre>
     * 根据给定的参数压缩图片。
     * 如果无法读取图片的尺寸，则返回null。
     * </pre>
     */
    public static Bitmap compress(byte data[], ImageCompressArgs args) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = args.getPerferedConfig();

        // Without compression the image is decoded once at full size with only the preferred
        // config applied.
        if (args.getMode() == ImageCompressArgs.NO_COMPRESS) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, option);
        }

        // A bounds-only decode fills outWidth and outHeight without allocating pixels; if the data
        // cannot be decoded they are not positive and limitBitmapSize returns -1.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, option);
        int ratio = limitBitmapSize(option.outWidth, option.outHeight, option.inPreferredConfig);
        if (ratio > 1) {
            option.inSampleSize = ratio;
        } else if (ratio < 0) {
            return null;
        }

        // Must be cleared again, otherwise the second decode would also return no pixels.
        option.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, option);

        return scaleBitmap(bitmap, args);
    }

    /**
     * 根据给定参数从文件中读取图片并压缩，
     * 如果无法读取图片的长度或宽度，则返回null
     */
    public static Bitmap compress(String path, ImageCompressArgs args) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inPreferredConfig = args.getPerferedConfig();

        if (args.getMode() == ImageCompressArgs.NO_COMPRESS) {
            return BitmapFactory.decodeFile(path, option);
        }

        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        int ratio = limitBitmapSize(option.outWidth, option.outHeight, option.inPreferredConfig);
        if (ratio > 1) {
            option.inSampleSize = ratio;
        } else if (ratio < 0) {
            return null;
        }

        option.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, option);

        return scaleBitmap(bitmap, args);
    }

    public static Bitmap compress(Bitmap bitmap, ImageCompressArgs args) {
        if (args.getMode() == ImageCompressArgs.NO_COMPRESS) {
            return bitmap;
        }

        return scaleBitmap(bitmap, args);
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, ImageCompressArgs args) {

        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        float scale = args.getScale(args.getMode(), args.getValue(), bitmap.getWidth(), bitmap.getHeight(),
                args.mPerferedConfig);

        // Only a factor strictly between 0 and 1 shrinks the image; any other value returns the
        // bitmap unchanged.
        if (scale < 1 && scale > 0) {
            /*
             * 启动缩放
             */
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The source bitmap is recycled, so after a scale the caller may use only the returned
            // bitmap, including when it passed a Bitmap to compress(Bitmap, ...).
            bitmap.recycle();
            return scaledBitmap;
        }

        Trace.p(BitmapUtils.class, "#图片无需压缩");

        return bitmap;
    }

    static void print(Object msg) {
        System.out.println(msg.toString());
    }

    /**
     * 图片的原有内存占用超过了限定值，则对这张图片进行压缩；
     * 当大于预订的最大值的时候，会按比例计算采样率。
     * 如果图片文件不存在或读取图片长宽失败，则返回-1，如果图片不需要压缩则返回1。
     * 
     * @param width
     * @param height
     * @param config
     * @return 压缩因子（1,2,4,8,16）
     */
    private static int limitBitmapSize(int width, int height, Bitmap.Config config) {
        Trace.p(BitmapUtils.class, "#图片原始宽高为:" + width + "x" + height);

        if (width <= 0 || height <= 0) {
            return -1;
        }

        // For example 2000x1500 in ARGB_8888 is estimated at 2000*1500*4 = 12,000,000 bytes.
        long bitmapSize = width * height * getBytesPerPixelTake(config);

        if (bitmapSize > MAX_BITMAP_SIZE) {
            // The square root is taken because a sample size divides both width and height,
            // cutting memory by its square; an image nine times over the limit gives factor 9,
            // root 3, and sample size 2.
            float factor = bitmapSize / (MAX_BITMAP_SIZE * 1.0f);
            return getOptimizedSampleSize((float) Math.sqrt(factor));
        }

        return 1;
    }

    /**
     * 将缩放因子映射为2的幂次采样率
     * 
     * @param factor
     * @return
     */
    private static int getOptimizedSampleSize(float factor) {
        int optimizedSampleSize = 1;
        // Factors in (1,3] map to 2, (3,5] to 4, (5,10] to 8 and anything larger to 16; a factor
        // of at most 1 keeps 1, so 4.5 gives 4.
        if (factor > 1) {
            if (factor > 1 && factor <= 3) {
                optimizedSampleSize = 2;
            } else if (factor > 3 && factor <= 5) {
                optimizedSampleSize = 4;
            } else if (factor > 5 && factor <= 10) {
                optimizedSampleSize = 8;
            } else {
                optimizedSampleSize = 16;
            }
        }

        return optimizedSampleSize;
    }

    /**
     * 返回bitmap预期占用的字节长度
     * 
     * @param width 图片宽度
     * @param height 图片高度
     * @param config Bitmap配置
     * @return
     */
    public static int bitmapSize(int width, int height, Bitmap.Config config) {
        return width * height * getBytesPerPixelTake(config);
    }

    /**
     * 返回Bitmap.Config配置的ARGB每像素占用的字节长度
     * 
     * @param config Bitmap.Config配置
     * @return 预期占用byte长度
     */
    public static int getBytesPerPixelTake(Bitmap.Config config) {
        int bytesPerPixel = 4;
        // Switching on a null config throws NullPointerException; configs not listed keep the
        // default of 4 bytes.
        switch (config) {
            case ALPHA_8:
                bytesPerPixel = 1;
                break;
            case RGB_565:
                bytesPerPixel = 2;
                break;
            case ARGB_4444:
                bytesPerPixel = 2;
                break;
            case ARGB_8888:
                bytesPerPixel = 4;
                break;
            default:
        }

        return bytesPerPixel;
    }
}
