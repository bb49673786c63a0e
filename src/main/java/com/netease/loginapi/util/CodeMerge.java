/*
 * Packs two 16-bit codes into one int and unpacks them: merge shifts high into the upper half and
 * ORs in low, while getHighCode and getLowCode mask each half back out.
 */
package com.netease.loginapi.util;

import com.netease.loginapi.expose.MethodReserved;

/**
 * 16bit + 16bit方式用两个int型数字存储一个int值（仅16bit有效）
 */
public class CodeMerge implements MethodReserved {
    static final int SHIFT = 16;
    static final int HIGH_MASK = 0xffff << SHIFT;

    /**
     * Low must fit in 16 bits or it spills into the high half; for example merge(3, 5) is
     * 0x00030005, which getHighCode reads back as 3 and getLowCode as 5.
     */
    public static int merge(int high, int low) {
        return (high << SHIFT) | low;
    }

    public static int getHighCode(int merge) {
        return (merge & HIGH_MASK) >>> SHIFT;
    }

    public static int getLowCode(int merge) {
        return merge & ~HIGH_MASK;
    }

    public static String toString(int merge) {
        return Integer.toBinaryString(merge) + "\n High:" + getHighCode(merge) + "\n Low:" + getLowCode(merge);
    }

}
