/*
 * Disk image cache that indexes the image files of a configured directory into a map keyed by
 * absolute path. The map, applied configurations, listeners, worker and ready flag are all static,
 * so every instance shares one process-wide state. readCacheMap must run, either synchronously or
 * through an AsyncTask, before the cache is ready. An async scan sets the ready flag and notifies
 * registered listeners when it finishes. A directory that was already applied is not scanned
 * again, and quit resets the shared state.
 */
package com.netease.loginapi.image.cache.disc;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.loginapi.image.cache.BitmapCache;
import com.netease.urs.android.http.utils.Preconditions;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <b>功能描述</b>：本地图片缓存器<br>
 */
public class LocalBitmapCache implements BitmapCache<String, File> {
    static final String TAG = LocalBitmapCache.class.getSimpleName();

    /**
     * 本地文件存储的key 是文件的绝对路径
     */
    private static ConcurrentHashMap<String, File> sLocalBitmapFiles = new ConcurrentHashMap<String, File>();

    /**
     * 避免复用LocalBitmapCache，对同一个缓存目录进行判断
     */
    private static List<LocalCacheConfig> sConfigurations = new ArrayList<LocalCacheConfig>();

    /**
     * Notified only when an async scan completes, not after a synchronous read.
     */
    private static HashSet<OnLocalCacheReadListener> sListeners = new HashSet<OnLocalCacheReadListener>();

    /**
     * Its cache filter is applied by readLocalCache; this field is per instance, while the worker
     * is static.
     */
    private LocalCacheConfig mCurrConfiguration;
    /**
     * Non-null while an async scan is in flight, and readCacheMap does nothing during that time.
     */
    private static LocalCacheReadWorker mActiveWorker;
    private static boolean sIsReady;

    // ---------------------------------------------- Public Method [
    public LocalBitmapCache() {
        init();
    }

    private void init() {
        if (sLocalBitmapFiles == null) {
            sLocalBitmapFiles = new ConcurrentHashMap<String, File>();
        }
        if (sConfigurations == null) {
            sConfigurations = new ArrayList<LocalCacheConfig>();
        }
        if (sListeners == null) {
            sListeners = new HashSet<OnLocalCacheReadListener>();
        }
    }

    /**
     * 同步解析已存在的本地文件缓存配置，解析完毕后所有逻辑才可以作用
     */
    public synchronized void syncReadCacheMap(LocalCacheConfig conf) {
        // Synchronized on this instance only; other instances can still enter readCacheMap
        // concurrently.
        readCacheMap(conf, true);
    }

    public void readCacheMap(LocalCacheConfig conf, boolean fetchSync) {
        // A null config is rejected before any shared state is touched.
        Preconditions.checkNotNull(conf, "缓存配置");

        // A config with no directory returns without changing the ready flag.
        if (conf.getCacheDir() == null) {
            return;
        }

        // While a scan runs, every request is dropped, sync or async, for any directory.
        if (mActiveWorker != null) {
            return;
        }

        // A directory seen before is not rescanned; it is only marked ready.
        if (isConfigurationApplied(conf)) {
            sIsReady = true;
            return;
        }

        mCurrConfiguration = conf;

        // Recorded before the readability check, so an unreadable directory still counts as
        // applied, and a later request for it only sets ready.
        sConfigurations.add(conf);

        final File localDir = conf.getCacheDir();

        if (localDir.exists() && localDir.isDirectory() && localDir.canRead()) {
            // Held false while scanning so isReady reports the index as incomplete.
            sIsReady = false;
            if (fetchSync) {
                readLocalCache(conf.getCacheDir());
                sIsReady = true;
            } else {
                mActiveWorker = new LocalCacheReadWorker();
                try {
                    mActiveWorker.execute(conf.getCacheDir());
                } catch (Exception e) {
                    // Clearing the worker lets later readCacheMap calls past the in-flight guard.
                    mActiveWorker = null;
                }
            }
        } else {
            Log.e(TAG, "本地缓存路径不可读");
        }
    }

    public boolean isFetching() {
        return mActiveWorker != null;
    }

    private boolean isConfigurationApplied(LocalCacheConfig conf) {
        if (sConfigurations != null) {
            for (LocalCacheConfig config : sConfigurations) {
                // File.equals compares abstract paths, so the same directory written two different
                // ways counts as distinct.
                if (config.getCacheDir().equals(conf.getCacheDir())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void readLocalCache(File dir) {
        // ImageFilter decodes the bounds of every file here, so only files that parse as images
        // are considered.
        File[] files = dir.listFiles(new ImageFilter());
        for (File f : files) {
            FileFilter cacheFilter = mCurrConfiguration.getCacheFilter();
            // The config filter runs after ImageFilter; a null filter accepts every image.
            if (cacheFilter == null || cacheFilter.accept(f)) {
                sLocalBitmapFiles.put(f.getAbsolutePath(), f);
            }
        }
    }

    public boolean isReady() {
        return sIsReady;
    }

    public void quit() {
        // Shared state is reset, but no files are deleted and a running worker is not cancelled.
        sLocalBitmapFiles.clear();
        sConfigurations.clear();
        sListeners.clear();
        sIsReady = false;
    } // ---------------------------------------- ]

    // ---------------------------------------------- Implementation [

    public boolean put(String key, File file) {
        // Returns true only for a new key; replacing an existing entry returns false.
        return sLocalBitmapFiles.put(key, file) == null;
    }

    public File get(Object key) {
        return sLocalBitmapFiles.get(key);
    }

    public File remove(Object key) {
        File file = sLocalBitmapFiles.remove(key);
        if (file != null) {
            // The entry leaves the map either way; null means the file was deleted or the key was
            // absent, while a returned File means the delete failed.
            return file.delete() ? null : file;
        }
        return file;
    }

    @Override
    public void clear() {
        // keySet is a live, weakly consistent view, so the loop tolerates concurrent changes.
        Collection<String> keys = this.keys();
        for (String key : keys) {
            File file = get(key);
            // Files that fail these checks stay on disk, yet the whole map is still emptied below.
            if (file != null && file.exists() && file.canWrite()) {
                file.delete();
            }
        }

        sLocalBitmapFiles.clear();
    }

    public int count() {
        return sLocalBitmapFiles.size();
    }

    public long cacheSize() {
        long size = 0;
        for (File f : sLocalBitmapFiles.values()) {
            // Sums current file lengths, so a file removed from disk but still in the map adds 0.
            size += f.length();
        }
        return size;
    }

    public Collection<String> keys() {
        // Returns the live key view, not a copy.
        return sLocalBitmapFiles.keySet();
    } // ---------------------------------------- ]

    // ----------------------------------------------- Inner Class [
    /**
     * 只解码图片边界，能读出宽高的文件才视为图片
     */
    class ImageFilter implements FileFilter {

        /**
         * One Options instance is reused for every file; inJustDecodeBounds reads only the
         * dimensions, without allocating pixels.
         */
        BitmapFactory.Options opts = new BitmapFactory.Options() {{
            inJustDecodeBounds = true;
        }};

        private ImageFilter() {
        }

        @Override
        public boolean accept(File pathname) {
            BitmapFactory.decodeFile(pathname.getAbsolutePath(), opts);
            // BitmapFactory sets outWidth and outHeight to -1 when a file cannot be decoded, so a
            // text file is rejected.
            return opts.outWidth != -1 && opts.outHeight != -1;
        }
    }

    class LocalCacheReadWorker extends AsyncTask<File, Void, Void> {

        @Override
        protected Void doInBackground(File... params) {
            // Only the first directory is scanned.
            File dir = params[0];
            readLocalCache(dir);
            return null;
        }

        @Override
        protected void onCancelled() {
            // On cancellation the ready flag stays false and listeners are not notified.
            mActiveWorker = null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Ready is set before the callbacks so listeners see isReady() as true.
            sIsReady = true;
            mActiveWorker = null;
            for (OnLocalCacheReadListener listener : sListeners) {
                // Each listener receives the instance that started the scan.
                listener.onRead(LocalBitmapCache.this);
            }
        }
    }
    // ----------------------------------------------- ]

    // ---------------------------------------------- Configuration []
    public interface LocalCacheConfig {

        /**
         * 返回本地缓存文件所在的目录，初始化的时候需要读取该目录下的所有文件
         *
         * @see #getCacheFilter()
         */
        File getCacheDir();

        /**
         * 返回默认的路径转换器
         */
        LocalPathTranslator getDefaultLocalPathTranslator();

        /**
         * 对于初始化的文件进行过滤
         */
        FileFilter getCacheFilter();
    } // ---------------------------------------------- ]

    public interface OnLocalCacheReadListener {
        void onRead(LocalBitmapCache cache);
    }

    public void registerListener(OnLocalCacheReadListener listener) {
        // Backed by a HashSet, so registering the same listener twice has no extra effect.
        sListeners.add(listener);
    }

    public void unregisterListener(OnLocalCacheReadListener listener) {
        sListeners.remove(listener);
    }
}
