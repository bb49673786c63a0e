/*
 * Holds one image compression request (a mode code, a target value and a preferred bitmap config)
 * and turns it into a scale factor for a given picture size. getScale picks the rule for the mode;
 * the screen-based and length-based rules go through getSafeScale, which in turn calls getScale
 * with MAX_MEMORY when a picture would be enlarged. The screen size comes from the window service
 * of the SDK context and is cached per instance once a context exists.
 */
package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.WindowManager;

import com.netease.loginapi.URSdk;

import java.lang.reflect.Field;

public class ImageCompressArgs implements Cloneable {
    /**
     * Each mode code is a separate bit, but getScale matches one exact code, so a value with
     * several bits set, like NO_COMPRESS, falls through and gives scale 1.
     */
    public static final int NO_COMPRESS = 0;
    public static final int MAX_MEMORY = 1;
    public static final int MAX_LENGTH = 1 << 1;
    public static final int MATCH_SCREEN_WIDTH = 1 << 2;
    public static final int MATCH_SCREEN_HEIGHT = 1 << 3;
    public static final int ICON_LARGE = 1 << 4;
    public static final int ICON_MIDDLE = 1 << 5;
    public static final int ICON_SMALL = 1 << 6;
    public static final int ICON_TINY = 1 << 7;

    /**
     * Divisors for the shorter screen side in the icon modes; a larger divisor gives a smaller
     * target length.
     */
    public static final int ICON_LARGE_SCALE = 2;
    public static final int ICON_MIDDLE_SCALE = 4;
    public static final int ICON_SMALL_SCALE = 6;
    public static final int ICON_TINY_SCALE = 8;

    /**
     * Public and mutable: constructors that take no config read it at construction time, and
     * getPerferedConfig falls back to it when the stored config is null.
     */
    public static Bitmap.Config PERFERED_CONFIG = Bitmap.Config.RGB_565;

    private static final int INVALID = -1;

    /**
     * Constructors that take no value leave mValue at INVALID (-1).
     */
    int mMode = INVALID;
    float mValue = INVALID;
    Bitmap.Config mPerferedConfig = PERFERED_CONFIG;

    private ImageSize screenSize;

    public ImageSize getScreenSize() {
        final Context context = URSdk.getContext();
        // Without a context the fixed size is returned each call and nothing is cached, so a later
        // call can still pick up the real screen.
        if (context == null) {
            return new ImageSize(1280, 720);
        }

        WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (screenSize == null) {
            screenSize = new ImageSize(mgr.getDefaultDisplay().getWidth(), mgr.getDefaultDisplay().getHeight());
        }
        return screenSize;
    }

    public ImageCompressArgs(CompressMode mode) {
        this(mode, PERFERED_CONFIG);
    }

    public ImageCompressArgs(CompressMode mode, Bitmap.Config perferedConfig) {
        this(mode.modeCode, INVALID, perferedConfig);
    }

    public ImageCompressArgs(CompressMode mode, float value) {
        this(mode.modeCode, value, PERFERED_CONFIG);
    }

    /**
     * @param value 具体的目标值，比如图片压缩后MB大小值 。 还需注意 value 和 mode 的逻辑上下限。
     */
    public ImageCompressArgs(CompressMode mode, float value, Bitmap.Config perferedConfig) {
        this(mode.modeCode, value, perferedConfig);
    }

    /**
     * @param value 具体的目标值，比如图片压缩后MB大小值 。 还需注意 value 和 mode 的逻辑上下限。
     */
    public ImageCompressArgs(int mode, float value, Bitmap.Config perferedConfig) {
        mMode = mode;
        mValue = value;
        mPerferedConfig = perferedConfig;
        // The fields are assigned first, but a negative mode still aborts construction with an
        // ImageException.
        if (mMode < 0) {
            throw new ImageException("ImageCompressArgs输入参数非法");
        }
    }

    /**
     * Returns a factor to multiply both picture sides by; 1 means keep the size, and NO_COMPRESS
     * or an unknown mode gives 1.
     */
    public float getScale(int mode, float value, int picWidth, int picHeight, Bitmap.Config config) {
        float scale = 1;
        switch (mode) {
        case MAX_MEMORY:
            long needSize = BitmapUtils.bitmapSize(picWidth, picHeight, config);
            long limitSize = CapacityUnit.MB.toByte(value);
            if (needSize > limitSize) {
                // Example: needSize 8 MB against limitSize 2 MB gives a ratio of 4, sqrt 2, scale
                // 0.5, the same factor applied to both sides.
                scale = (float) (1 / Math.sqrt(((double) needSize) / limitSize));
            }
            break;
        case MAX_LENGTH:
            int limitLength;
            int longerSide = Math.max(picHeight, picWidth);
            // The limit is the smaller of value (truncated to int) and the longer side, so a
            // picture already within the limit gets scale 1. Example: 4000x3000 with value 1000
            // scales width to 1000, giving 0.25.
            if (longerSide > value) {
                limitLength = (int) value;
            } else {
                limitLength = longerSide;
            }
            // Ties go to width, since a square picture has longerSide equal to picWidth.
            final boolean isLongerEdge = longerSide == picWidth;
            scale = getSafeScale(limitLength, isLongerEdge, picWidth, picHeight, config);
            break;
        case MATCH_SCREEN_WIDTH:
            scale = getSafeScale(getScreenSize().width, true, picWidth, picHeight, config);
            break;
        case MATCH_SCREEN_HEIGHT:
            scale = getSafeScale(getScreenSize().height, false, picWidth, picHeight, config);
            break;
        case ICON_LARGE: {
            int[] res = getMinorLengthOfScreen();
            // The target is the shorter screen side divided by the icon divisor and applied to the
            // picture's width when the screen's shorter side is its width; a 720x1280 screen in
            // ICON_MIDDLE gives 180 against picture width.
            scale = getSafeScale(res[0] / ICON_LARGE_SCALE, res[1] == 0, picWidth, picHeight, config);
            break;
        }
        case ICON_MIDDLE: {
            int[] res = getMinorLengthOfScreen();
            scale = getSafeScale(res[0] / ICON_MIDDLE_SCALE, res[1] == 0, picWidth, picHeight, config);
            break;
        }
        case ICON_SMALL: {
            int[] res = getMinorLengthOfScreen();
            scale = getSafeScale(res[0] / ICON_SMALL_SCALE, res[1] == 0, picWidth, picHeight, config);
            break;
        }
        case ICON_TINY: {
            int[] res = getMinorLengthOfScreen();
            scale = getSafeScale(res[0] / ICON_TINY_SCALE, res[1] == 0, picWidth, picHeight, config);
            break;
        }
        }
        return scale;
    }

    float getSafeScale(int limitLength, boolean limitsWidth, int picWidth, int picHeight, Bitmap.Config config) {
        // Scales against width when limitsWidth is true, otherwise against height.
        float compressed = limitLength / (float) (limitsWidth ? picWidth : picHeight);
        // Only enlargement is capped: a factor above 1 is checked against the maximum bitmap
        // memory at the enlarged size.
        if (compressed > 1f) {
            int compareWidth = limitLength;
            int compareHeight = (int) (limitsWidth ? picHeight * compressed : picWidth * compressed);

            // keep the enlarged bitmap within the maximum bitmap memory
            float scaleMemory = getScale(MAX_MEMORY, CapacityUnit.BYTE.toMB(BitmapUtils.MAX_BITMAP_SIZE), compareWidth,
                    compareHeight, config);
            if (scaleMemory < 1) {
                compressed *= scaleMemory;
                // The memory cap may cancel enlargement but never shrinks the picture below its
                // own size.
                compressed = compressed < 1f ? 1f : compressed;
            }
        }
        return compressed;
    }

    private int[] getMinorLengthOfScreen() {
        ImageSize screenSize = getScreenSize();
        int minorLength = Math.min(screenSize.width, screenSize.height);
        // Second element is 0 when width is the shorter side or the sides are equal, otherwise 1.
        return new int[] { minorLength, minorLength == screenSize.width ? 0 : 1 };
    }

    public int getMode() {
        return mMode;
    }

    public float getValue() {
        return mValue;
    }

    public Bitmap.Config getPerferedConfig() {
        return mPerferedConfig == null ? PERFERED_CONFIG : mPerferedConfig;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ImageCompressArgs) {
            ImageCompressArgs other = (ImageCompressArgs) o;
            // Equality ignores the preferred config, so two args differing only in config are
            // equal.
            return other.mMode == mMode && other.mValue == mValue;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Equal mode and value give equal hash codes; (int) keeps 0.0 and -0.0 together, as == does.
        return 31 * mMode + (int) mValue;
    }

    public String toString() {
        // findEnum returns null for a code with no constant, which is then printed as "null".
        return "压缩模式为:" + CompressMode.findEnum(mMode) + " 值为:" + mValue;
    }

    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the cached screen size and config.
        return super.clone();
    }

    public enum CompressMode {
        NO_COMPRESS(ImageCompressArgs.NO_COMPRESS), MAX_MEMORY(ImageCompressArgs.MAX_MEMORY), MAX_LENGTH(ImageCompressArgs.MAX_LENGTH), MATCH_SCREEN_WIDTH(
                ImageCompressArgs.MATCH_SCREEN_WIDTH), MATCH_SCREEN_HEIGHT(ImageCompressArgs.MATCH_SCREEN_HEIGHT), ICON_LARGE(
                ImageCompressArgs.ICON_LARGE), ICON_MIDDLE(ImageCompressArgs.ICON_MIDDLE), ICON_SMALL(
                ImageCompressArgs.ICON_SMALL), ICON_TINY(ImageCompressArgs.ICON_TINY);

        public int modeCode;

        private CompressMode(int modeCode) {
            this.modeCode = modeCode;
        }

        public static CompressMode findEnum(int modeCode) {
            try {
                Field[] fields = CompressMode.class.getDeclaredFields();
                for (Field field : fields) {
                    // Reads every enum constant through reflection and returns the first whose
                    // code matches; any reflection failure is swallowed and ends in null.
                    if (field.isEnumConstant() && field.get(null) instanceof CompressMode) {
                        CompressMode mode = (CompressMode) field.get(null);
                        if (mode.modeCode == modeCode) {
                            return mode;
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }
    }
}
