/*
 * Converts an amount given in the constant's own unit into megabytes, kilobytes or bytes, using
 * 1024 between adjacent units; the base methods return the amount unchanged or rounded and serve
 * as each constant's own-unit case. For example MB.toByte(1.5) gives 1.5*1024*1024 = 1572864.
 */
package com.netease.loginapi.image;

/**
 * 计量单位
 */
public enum CapacityUnit {

    MB {
        @Override
        public float toMB(float mb) {
            return super.toMB(mb);
        }

        @Override
        public float toKB(float mb) {
            return mb * 1024;
        }

        @Override
        public long toByte(float mb) {
            return (long) (toKB(mb) * 1024.0);
        }
    },
    KB {

        @Override
        public float toMB(float kb) {
            return toKB(kb) / 1024;
        }

        @Override
        public float toKB(float kb) {
            return super.toKB(kb);
        }

        @Override
        public long toByte(float kb) {
            return (long) (toKB(kb) * 1024.0);
        }
    },
    BYTE {
        @Override
        public float toMB(float b) {
            return toKB(b) / 1024;
        }

        @Override
        public float toKB(float b) {
            // The amount is cut to a whole byte count first, so 1536.7 becomes 1536 and yields 1.5
            // KB.
            return toByte((long) b) / 1024f;
        }

        @Override
        public long toByte(float b) {
            return super.toByte(b);
        }
    };

    public float toMB(float b) {
        return b;
    }

    public float toKB(float b) {
        return b;
    }

    public long toByte(float b) {
        return Math.round(b);
    }

}
