/*
 * Routes debug and error logging to android.util.Log. The class-based overloads turn the class
 * into a tag and delegate to the String-tag ones. Each print method tests NEConfig.SDK_DEBUG
 * before any formatting, so nothing is built while it is off, and it swallows anything the
 * formatting or the Log call throws. strackTrace and simpleStackTrace only build strings and do
 * not consult the switch.
 */
package com.netease.loginapi.util;

import android.util.Log;

import com.netease.loginapi.NEConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug logging. Messages reach logcat only while {@link NEConfig#SDK_DEBUG} is on; otherwise
 * every print method does nothing. A class tag is its simple name. Nothing here ever throws.
 */
public class Trace {

    /**
     * Prints a debug message. With no args the message's text is printed as it is (a '%' in it
     * is kept); with args it is a {@link String#format} pattern.
     */
    public static void p(Class<?> cls, Object msg, Object... args) {
        p(tag(cls), msg, args);
    }

    public static void p(String tag, Object msg, Object... args) {
        if (!NEConfig.SDK_DEBUG) {
            return;
        }
        try {
            // String.valueOf turns a null tag into "null"; format never returns null.
            Log.d(String.valueOf(tag), format(msg, args));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prints an error message, formatted as in {@link #p(Class, Object, Object...)}.
     */
    public static void e(Class<?> cls, String fmt, Object... args) {
        if (!NEConfig.SDK_DEBUG) {
            return;
        }
        try {
            Log.e(tag(cls), format(fmt, args));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Prints the full stack trace of t as an error.
     */
    public static void pStack(Class<?> cls, Throwable t) {
        pStack(tag(cls), t);
    }

    public static void pStack(String tag, Throwable t) {
        if (!NEConfig.SDK_DEBUG) {
            return;
        }
        try {
            Log.e(String.valueOf(tag), strackTrace(t));
        } catch (Throwable ignored) {
        }
    }

    /**
     * The full stack trace as {@link Throwable#printStackTrace()} writes it, causes included.
     * Null gives "null".
     */
    public static String strackTrace(Throwable t) {
        if (t == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        // printStackTrace also writes each cause as a "Caused by:" section. The flush makes sure
        // all of it is in the StringWriter before it is read.
        t.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }

    /**
     * A short trace: the throwable's own line and frames, one per line, without causes or
     * suppressed exceptions. Null gives "null".
     */
    public static String simpleStackTrace(Throwable t) {
        if (t == null) {
            return "null";
        }
        // Example: an IOException("x") thrown in A.run gives "java.io.IOException: x", followed by
        // a line "\tat A.run(A.java:10)" per frame.
        StringBuilder sb = new StringBuilder(t.toString());
        for (StackTraceElement element : t.getStackTrace()) {
            sb.append("\n\tat ").append(element);
        }
        return sb.toString();
    }

    private static String tag(Class<?> cls) {
        return cls == null ? "null" : cls.getSimpleName();
    }

    private static String format(Object msg, Object... args) {
        String fmt = String.valueOf(msg);
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            // Example: ("%d ms", 5) gives "5 ms". ("%d", "x") throws
            // IllegalFormatConversionException and falls to the catch, giving "%d x".
            return String.format(fmt, args);
        } catch (Exception e) {
            // A pattern that does not fit its args is printed with the args appended.
            StringBuilder sb = new StringBuilder(fmt);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }
}
