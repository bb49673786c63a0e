/*
 * Converts a float amount, given in the unit of each constant, into bytes, kilobytes or megabytes
 * using factors of 1024. The base methods return the value unchanged (apart from rounding in
 * toBytes), and each constant overrides the conversions that need scaling.
 */
package com.netease.loginapi.util;

public enum ByteUnit {

    MB {
        @Override
        public long toBytes(float v) {
            // Here toKb scales up by 1024, so 1 MB gives 1024 * 1024 = 1048576 bytes.
            return (long)(toKb(v) * 1024.0);
        }

        @Override
        public float toKb(float v) {
            return v * 1024;
        }

        @Override
        public float toMb(float v){
            return super.toMb(v);
        }
    },

    KB {

        @Override
        public long toBytes(float v) {
            // toKb is the identity for KB, so 1 KB gives 1024 bytes.
            return (long)(toKb(v) * 1024.0);
        }

        @Override
        public float toKb(float v) {
            return super.toKb(v);
        }

        @Override
        public float toMb(float v) {
            // For example, 512 KB gives 0.5 MB.
            return toKb(v) / 1024;
        }
    },

    BYTE {

        @Override
        public long toBytes(float v) {
            return super.toBytes(v);
        }

        @Override
        public float toKb(float v) {
            // The value is first truncated to a whole byte count, so 1536.7 bytes gives 1536 /
            // 1024 = 1.5 KB.
            return (float)toBytes((long)v) / 1024;
        }

        @Override
        public float toMb(float v) {
            return toKb(v) / 1024;
        }
    };

    public float toKb(float v) {
        return v;
    }

    public float toMb(float v) {
        return v;
    }

    public long toBytes(float v){
        // Math.round on a float rounds to the nearest whole number, with halves going up, so 2.5
        // gives 3.
        return Math.round(v);
    }
}
