/*
 * Static file helpers for writing, appending, copying, moving and deleting files, plus the nested
 * LocalStorage for the log directory, the debug config file and SharedPreferences storage. cut
 * relies on copy, and copy relies on readable to accept the source. In LocalStorage, saveObject
 * passes to saveJson, which passes to saveValue, while loadObject passes to loadJson, which reads
 * through getValue. The save and load paths meet in getPreferences, and objects are stored as JSON
 * strings keyed by class name.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.util.json.SJson;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class Files implements MethodReserved {

    /**
     * The file is overwritten rather than appended, and its parent directory must already exist
     * because ensureExist is not called. A null file or value does nothing, and the writer is
     * closed even when write throws.
     */
    public static void dumpText(File file, String val) throws IOException {
        if (file == null || val == null) return;
        BufferedWriter w = new BufferedWriter(new FileWriter(file));
        try {
            w.write(val);
        } finally {
            w.close();
        }
    }

    /**
     * ensureExist runs first so that missing parent directories and the file are created before
     * opening in append mode.
     */
    public static void append(File file, String val) throws Exception {
        ensureExist(file);
        BufferedWriter w = new BufferedWriter(new FileWriter(file, true));
        try {
            w.write(val);
            w.flush();
        } finally {
            w.close();
        }
    }

    /**
     * A null file does nothing. The results of mkdirs and createNewFile are ignored, so a failure
     * to create them only surfaces when the file is later opened.
     */
    public static void ensureExist(File file) throws IOException {
        if (file == null) return;
        File dir = file.getParentFile();
        if (dir != null) {
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
        }
        if (!file.isFile() || !file.exists()) {
            file.createNewFile();
        }
    }

    public static File getExternalFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    public synchronized static void empty(long from, long to, File file) {
        from = Math.min(from, file.length());
        to = Math.min(to, file.length());
    }

    /**
     * 文件删除
     *
     * @param absolutePath 物理路径
     */
    public static boolean delete(String absolutePath) {
        // An empty path or a file that cannot be written returns false without deleting; canWrite
        // is also false for a path that does not exist.
        if (TextUtils.isEmpty(absolutePath)) return false;
        File file = new File(absolutePath);
        if (file != null && file.canWrite()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * The source is deleted only when copy returns a target file; the result of that delete is
     * ignored.
     */
    public static File cut(String fromPath, String toPath) throws IOException {
        File target = copy(fromPath, toPath);
        if (target != null) {
            new File(fromPath).delete();
        }
        return target;
    }

    /**
     * 复制文件到指定路径(绝对路径)
     *
     * @return 返回可读的目标文件引用
     */
    public static File copy(String fromPath, String targetPath) throws IOException {
        // Identical paths throw before anything else is checked, since deleting the existing
        // target below would destroy the source.
        if (fromPath != null && fromPath.equals(targetPath)) {
            throw new IOException("复制和剪切操作的目标路径不可与原路径相同");
        }
        if (targetPath == null || targetPath.trim().length() == 0) {
            return null;
        }
        // A missing or unreadable source returns null before the target is touched.
        File from = readable(fromPath);
        if (from == null) {
            return null;
        }
        File target = new File(targetPath);
        // The existing target is removed so that createNewFile can create a fresh file. When
        // createNewFile returns false, no bytes are copied and null is returned.
        if (target.exists()) {
            target.delete();
        }
        // targetPath must include a parent directory, since the parent is dereferenced without a
        // null check.
        target.getParentFile().mkdirs();
        if (target.createNewFile()) {
            FileInputStream in = new FileInputStream(from);
            FileOutputStream out = null;
            // The content is copied in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            try {
                out = new FileOutputStream(target);
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.flush();
            } catch (IOException e) {
                throw e;
            } finally {
                // Both streams are closed on success and on failure; the IOException from the
                // catch block reaches the caller unchanged.
                in.close();
                if (out != null) out.close();
            }
        } else {
            return null;
        }
        return target;
    }

    /**
     * 返回可读的文件引用
     *
     * @param path 路径
     * @return null或File文件引用
     */
    public static File readable(String path) {
        File file = null;
        // An empty path, a file that does not exist or one that cannot be read all give null.
        if (!TextUtils.isEmpty(path)) {
            file = new File(path);
            if (!file.exists() || !file.canRead()) {
                file = null;
            }
        }
        return file;
    }

    /**
     * 设备存储工具类<br>
     */
    public static class LocalStorage {

        public static final String PREFS_NAME = "urs_cache";

        /**
         * 获取日志根目录,<br> 如果context为null,则返回 SD(/sdcard/urs_sdk_log), <br>否则返回 /data/data/<应用包名>/files/urs_sdk_log
         *
         * @return 日志目录
         */
        public static File getLogDir(Context context) {
            File dir;
            if (context == null) {
                dir = new File(Environment.getExternalStorageDirectory(), "urs_sdk_log");
            } else {
                //data/data/<PACKAGE>/files
                dir = new File(context.getFilesDir(), "urs_sdk_log");
            }
            // The directory is created on demand; the result of mkdirs is not checked.
            if (!dir.exists() || !dir.isDirectory()) {
                dir.mkdirs();
            }
            return dir;
        }

        /**
         * 查询调试模式的配置数据
         *
         * @return nelsdk.cfg
         */
        public static File getDebugConfigFile() {
            // The config file is only looked up when NEConfig.SDK_DEBUG is set, and a path that is
            // missing or is a directory gives null.
            if (!NEConfig.SDK_DEBUG) {
                return null;
            }
            File file = new File(Environment.getExternalStorageDirectory(), "nelsdk.cfg");
            if (file != null && file.exists() && file.isFile()) {
                return file;
            }
            return null;
        }

        /**
         * ---------------------SHARE PREFERENCE 存取方法-------------------------<br>
         * 说明：保存对象, 将会将对象转为json. 如果已存在则覆盖<br>
         *
         * @param object  需要保存的对象
         * @return true:保存成功;false:保存失败<br>
         */
        public static boolean saveObject(Context context, Object object) {
            // The key is the canonical class name, so each class has one stored slot. An anonymous
            // or local class has a null canonical name, so saveJson rejects it and false is
            // returned.
            if (!Commons.notNull(context, object)) return false;
            return saveJson(context, object.getClass().getCanonicalName(), object);
        }

        /**
         * 说明：根据类重新生成对象, 将会将对象从json转为对象<br>
         *
         * @param clazz   需要获取的对象类
         */
        public static <T> T loadObject(Context context, Class<?> clazz) {
            // The class must be the same one used when saving, because its canonical name is the
            // lookup key.
            if (!Commons.notNull(context, clazz)) return null;
            return loadJson(context, clazz.getCanonicalName(), clazz);
        }

        /**
         * 说明：保存对象的json格式字符串
         */
        public static boolean saveJson(Context context, String key, Object obj) {
            if (!Commons.notNull(context, key, obj)) return false;
            // Whatever SJson.toJson returns is handed to saveValue, which stores a null result as
            // "".
            return saveValue(context, key, SJson.toJson(obj));
        }

        /**
         * 说明：读取保存的json格式字符串并转为对象
         */
        @SuppressWarnings("unchecked")
        public static <T> T loadJson(Context context, String key, Class<?> clazz) {
            if (!Commons.notNull(context, key, clazz)) return null;
            String json = getValue(context, key);
            if (!TextUtils.isEmpty(json)) {
                try {
                    // The cast to T is unchecked. A parse failure is logged and null is returned.
                    return (T) SJson.fromJson(json, clazz);
                } catch (Exception e) {
                    Trace.pStack(LocalStorage.class, e);
                }
            }
            return null;
        }

        public static boolean saveValue(Context context, String key, Object val) {
            // notEmpty rejects a null context and a null or empty key; a null value is stored as
            // an empty string.
            if (!Commons.notEmpty(context, key)) return false;
            if (val == null) val = "";
            try {
                SharedPreferences sp = getPreferences(context);
                // commit writes synchronously and returns whether the write succeeded, which
                // becomes the method's result.
                return sp.edit().putString(key, val.toString()).commit();
            } catch (Exception e) {
                Trace.pStack(LocalStorage.class, e);
                LogDump.of(context).e(LocalStorage.class, "SP Write failed:" + e.getMessage());
            }
            return false;
        }

        public static String getValue(Context context, String key) {
            try {
                SharedPreferences sp = getPreferences(context);
                // Gives null when the key was never saved, and the catch also turns read
                // exceptions into null.
                return sp.getString(key, null);
            } catch (Exception e) {
                Trace.pStack(LocalStorage.class, e);
                LogDump.of(context).e(LocalStorage.class, "SP Read failed:" + e.getMessage());
            }
            return null;
        }

        public static SharedPreferences getPreferences(Context context) {
            // Every LocalStorage read and write goes through this single private preferences file.
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

    }
}
