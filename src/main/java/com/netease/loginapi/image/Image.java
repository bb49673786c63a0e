/*
 * Static entry point to a single, lazily created ImageReader. name or fromRes starts a TaskBuilder
 * whose TaskInput is cloned from the default set by setDefaultTaskInput; builder calls fill that
 * input, create fixes its URI and returns an ImageTask, and into or read append any URL query
 * pairs and hand the input to the reader. The other static methods forward cache, listener and
 * callable-result calls to the same reader, and destroy drops it so the next call builds a new
 * one.
 */
package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.image.cache.disc.LocalPathTranslator;
import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;
import com.netease.loginapi.image.cache.memory.impl.RUBitmapCache;
import com.netease.loginapi.util.Trace;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.message.BasicNameValuePair;
import com.netease.urs.android.http.utils.parameter.ParameterSerializer;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.ArrayList;
import java.util.List;

/**
 * ImageLoader api class
 * <p>
 * <code>
 * Image.name("sdsds")/.fromRes()
 *. ...
 *. ...
 *. ...
 *.into(imageview/.callback/.nothing<直接缓存下来>);
 * 
 * </code>
 */
public class Image {

    /**
     * 全局Context
     */
    public static Context getContext() {
        return URSdk.getContext();
    }

    /**
     * Collects one image request; setters write straight into the builder's TaskInput and return
     * the builder for chaining. Every ImageTask it creates passes that same TaskInput to the
     * reader, so settings changed after create still reach the task.
     */
    public static class TaskBuilder {

        private ImageReader reader;

        private TaskInput taskInput;
        /**
         * Null until a query pair is set; urlQuery turns it into the query that ImageTask appends.
         */
        private List<NameValuePair> urlQueryPairs;

        /**
         * Starts from a clone of the default input when one is set; when no default exists or
         * cloning throws CloneNotSupportedException, a fresh TaskInput is used instead.
         */
        private TaskBuilder(ImageReader reader, String source) {
            if (DEFAULT_TASKINPUT != null) {
                try {
                    taskInput = (TaskInput) DEFAULT_TASKINPUT.clone();
                } catch (CloneNotSupportedException e) {
                    // 克隆失败时使用新的TaskInput
                }
            }

            if (taskInput == null)
                taskInput = new TaskInput();
            this.reader = reader;
            taskInput.setImageId(source);
        }

        /**
         * 设置图片目标尺寸压缩参数。
         * 
         * @param args
         */
        public TaskBuilder setCompressArgs(ImageCompressArgs args) {
            taskInput.compressArgs = args;
            return this;
        }

        /**
         * Replaces any earlier compress args with new ones built from the mode.
         */
        public TaskBuilder setCompressMode(ImageCompressArgs.CompressMode mode) {
            return setCompressArgs(new ImageCompressArgs(mode));
        }

        public TaskBuilder setCompressMode(ImageCompressArgs.CompressMode mode, Bitmap.Config config) {
            return setCompressArgs(new ImageCompressArgs(mode, config));
        }

        /**
         * 设置随任务携带的对象
         */
        public TaskBuilder carry(Object pkg) {
            taskInput.pkg = pkg;
            return this;
        }

        /**
         * 设置自定义请求参数
         */
        public TaskBuilder requestParams(Object params) {
            taskInput.params = params;
            return this;
        }

        /**
         * 设置HTTP请求的get参数对
         */
        public TaskBuilder addURLQueryPair(String key, Object value) {
            // The list is created on first use; value must not be null because its toString result
            // is stored.
            if (this.urlQueryPairs == null) {
                this.urlQueryPairs = new ArrayList<NameValuePair>();
            }

            urlQueryPairs.add(new BasicNameValuePair(key, value.toString()));

            return this;
        }

        public TaskBuilder setURLQueryParams(Parameterizable params) {
            // Replaces any pairs added earlier through addURLQueryPair.
            this.urlQueryPairs = ParameterSerializer.serialize(params);
            return this;
        }

        /**
         * 直接设置URL query参数列表
         * 
         * @param params
         * @return
         */
        public TaskBuilder setURLQueryParams(ArrayList<NameValuePair> params) {
            // The list is stored as given, so later addURLQueryPair calls add to the caller's
            // list.
            this.urlQueryPairs = params;

            return this;
        }

        /**
         * 设置进度监听器。
         */
        public TaskBuilder setProgressable(Progressable progressable) {
            taskInput.setProgressable(progressable);
            return this;
        }

        /**
         * 设置图片任务拥有者
         * 
         * @param who
         */
        public TaskBuilder setOwner(int who) {
            taskInput.who = who;
            return this;
        }

        /**
         * 设置图片转换器
         */
        public TaskBuilder setImageTransformer(ImageTransformer transformer) {
            taskInput.transformer = transformer;
            return this;
        }

        /**
         * 设置不进行磁盘缓存
         */
        public TaskBuilder notCacheToDisk() {
            taskInput.notCacheToDisk = true;
            return this;
        }

        /**
         * 设置不进行内存缓存
         */
        public TaskBuilder notCacheInMem() {
            taskInput.notCacheInMem = true;
            return this;
        }

        /**
         * 设置缓存路径转化器
         */
        public TaskBuilder setLocalPathTranslater(LocalPathTranslator translator) {
            taskInput.setLocalPathTranslator(translator);
            return this;
        }

        /**
         * 设置图片Callable回调结果处理
         * 
         * @param callable
         * @param callableResultCanOverride 为true时，使用callable返回的结果作为最终替代结果 为false时，使用原始结果
         */
        public TaskBuilder setCallable(ImageReader.Callable callable, boolean callableResultCanOverride) {
            taskInput.callable = callable;
            taskInput.callableResultCanOverride = callableResultCanOverride;
            return this;
        }

        public TaskBuilder setCallable(ImageReader.Callable callable) {
            return setCallable(callable, false);
        }

        /**
         * 设置图片动画
         */
        public TaskBuilder setAnimation(Animation anim) {
            taskInput.anim = anim;
            return this;
        }

        /**
         * 设置默认图片
         * 
         * @param id 默认资源图片ID
         */
        public TaskBuilder setDefaultDrawable(int id) {
            taskInput.setDefaultDrawable(id);
            return this;
        }

        /**
         * 设置默认图片
         * 
         * @param defDrawable 默认图片
         */
        public TaskBuilder setDefaultDrawable(Drawable defDrawable) {
            taskInput.setDefaultDrawable(defDrawable);
            return this;
        }

        /**
         * 设置默认图片
         * 
         * @param defBitmap 默认图片
         */
        public TaskBuilder setDefaultBitmap(Bitmap defBitmap) {
            taskInput.setDefaultBitmap(defBitmap);
            return this;
        }

        /**
         * 设置错误图片
         * 
         * @param id 资源图片ID
         */
        public TaskBuilder setErrorDrawable(int id) {
            taskInput.setErrorDrawable(id);
            return this;
        }

        /**
         * 设置错误的默认图片
         * 
         * @param drawable
         */
        public TaskBuilder setErrorDrawable(Drawable drawable) {
            taskInput.setErrorDrawable(drawable);
            return this;
        }

        /**
         * 设置错误的默认图片
         * 
         * @param bitmap
         */
        public TaskBuilder setErrorBitmap(Bitmap bitmap) {
            taskInput.setErrorBitmap(bitmap);
            return this;
        }

        /**
         * 使用并发模式
         */
        public TaskBuilder concurrent() {
            taskInput.executeMode = ImageReader.CONCURRENT;
            return this;
        }

        /**
         * 从本地读取图片，而不是一个外部URL
         */
        public TaskBuilder fromLocal() {
            // Marks the source as LOCAL; the URI itself is left as create sets it.
            taskInput.picSrc = TaskInput.LOCAL;
            return this;
        }

        /**
         * 设置淡入效果
         * 
         * @param interval 淡入间隔
         */
        public TaskBuilder fadeIn(int interval) {
            // The animation fades from 20% to full opacity over interval milliseconds.
            Animation animation = new AlphaAnimation(0.2f, 1.0f);
            animation.setDuration(interval);
            return setAnimation(animation);
        }

        /**
         * 从内存缓存中移除该图片，以便重新加载
         */
        public TaskBuilder reload() {
            // Only the memory cache entry keyed by the image ID is removed; a task without an ID
            // leaves the cache untouched.
            if (!TextUtils.isEmpty(taskInput.getImageId()))
                getImageReader().getBitmapCache().remove(taskInput.getImageId());

            return this;
        }

        /**
         * Do not access memory cache and populate memory cache.
         */
        public TaskBuilder notAccessMemory() {
            taskInput.memoryAccess = false;
            return this;
        }

        public ImageTask create(String url) {
            // The URI must be set before new ImageTask(), because the task copies taskInput.uri
            // when it is constructed.
            taskInput.uri = url;
            return new ImageTask();
        }

        public ImageTask create(ImageURLBuilder builder) {
            taskInput.uri = builder.url(taskInput);
            return new ImageTask();
        }

        public ImageTask create() {
            if (DEFAULT_URL_BUILDER != null) {
                // The URL builder receives the whole TaskInput, so settings made before this call
                // can shape the URL.
                taskInput.uri = DEFAULT_URL_BUILDER.url(taskInput);
                return new ImageTask();
            } else
                throw new NullPointerException("DefaultImageURLBuilder Not Set");
        }

        public ImageTask create(int resId) {
            if (getContext() != null) {
                notCacheToDisk();
                taskInput.picSrc = TaskInput.RES;
                taskInput.compressArgs = null;
                return create("res://" + resId);
            } else
                throw new NullPointerException("The Global Context Has Not Been Set!");
        }

        private String urlQuery() {
            StringBuilder query = null;
            // Pairs a=1 and b=2 give "a=1&b=2"; an absent or empty list gives null.
            if (urlQueryPairs != null) {
                for (NameValuePair pair : urlQueryPairs) {
                    if (query != null) {
                        query.append("&");
                    } else {
                        query = new StringBuilder();
                    }

                    query.append(pair.getName())
                            .append("=")
                            .append(pair.getValue());
                }
            }

            return query == null ? null : query.toString();
        }

        /**
         * Handle returned by create; each of its three run methods first rebuilds the query part
         * of the URI and then passes the builder's TaskInput to the reader.
         */
        public class ImageTask {
            /**
             * The uri as created, so the query pairs are appended to it only once however often
             * this task runs.
             */
            private final String uri = taskInput.uri;

            /**
             * let the task run into view.
             * 
             * @param view View
             */
            public void into(View view) {
                appendGetParams();
                reader.jobFrom(view, taskInput);
            }

            /**
             * let the task run into setter.
             * 
             * @param setter
             */
            public void into(BitmapSetter setter) {
                appendGetParams();
                reader.jobFrom(setter, taskInput);
            }

            /**
             * let the task run to read to memory or disk cache only.
             */
            public void read() {
                appendGetParams();
                reader.read(taskInput);
            }

            void appendGetParams() {
                final String urlQuery = urlQuery();
                if (!TextUtils.isEmpty(urlQuery) && uri != null) {
                    if (uri.startsWith("http://")
                            || uri.startsWith("https://")) {
                        // show query params
                        if (uri.contains("?")) {
                            taskInput.uri = uri + "&" + urlQuery;
                        } else {
                            taskInput.uri = uri + "?" + urlQuery;
                        }
                    }
                }
            }
        }
    }

    /**
     * Holder of mReader, which getImageReader and destroy read and reset through it.
     */
    private static Image sSingletone = new Image();

    /**
     * Template that every new TaskBuilder clones; null means builders start from an empty
     * TaskInput.
     */
    private static TaskInput DEFAULT_TASKINPUT;
    private static ImageURLBuilder DEFAULT_URL_BUILDER;// 默认URL构造器。

    /**
     * Created lazily by getImageReader and set back to null by destroy.
     */
    private ImageReader mReader = null;

    private Image() {
    }

    /**
     * Set a bitmap cache to Image system.
     * 
     * @param cache
     */
    public static void setImageCache(BitmapMemoryCache cache) {
        getImageReader().setBitmapCache(cache);
    }

    /**
     * 创建图片加载任务
     * 
     * @param source 图片源
     */
    public static TaskBuilder name(Object source) {
        // Same as name(source, null), so the image ID is source.toString() unchanged.
        return name(source, null);
    }

    /**
     * 创建图片加载任务
     * 
     * @param source 图片源
     * @param afterPrefix 后缀
     * @return
     */
    public static TaskBuilder name(Object source, String afterPrefix) {
        // A null source becomes an empty ID; otherwise a non-empty afterPrefix is added after
        // TaskInput.AFTERPREFIX_SEP, so each suffix yields a different image ID and memory cache
        // key for reload.
        if (source == null)
            source = "";
        else {
            if (!TextUtils.isEmpty(afterPrefix))
                source = source.toString() + TaskInput.AFTERPREFIX_SEP + afterPrefix;// 后缀名
        }

        final TaskBuilder builder = new TaskBuilder(getImageReader(), source.toString());
        // afterPrefix is stored separately too, even when a null source never received it.
        builder.taskInput.afterPrefix = afterPrefix;

        return builder;
    }

    /**
     * 创建图片加载任务，从系统资源中读取
     */
    public static TaskBuilder fromRes() {
        // The image ID is null here, so reload does nothing for such a task.
        return new TaskBuilder(getImageReader(), null);
    }

    /**
     * 全局的图片读取回调
     */
    public static void register(ImageReader.OnImageReadListener listener) {
        getImageReader().register(listener);
    }

    public static void unregister(ImageReader.OnImageReadListener listener) {
        getImageReader().unregister(listener);
    }

    /**
     * 取内存缓存
     * 
     * @param source
     * @return
     */
    public static Bitmap readMemory(String source) {
        return getImageReader().getBitmapCache().get(source);
    }

    /**
     * 清理内存高速缓存
     */
    public static void clearMemoryCache() {
        getImageReader().getBitmapCache().clear();
    }

    /**
     * 设置默认图片加载器配置，{@link TaskInput}将使用此实例进行copy
     */
    public static void setDefaultTaskInput(TaskInput input) {
        // Only builders created after this call clone the new input; existing builders keep the
        // input they started from.
        DEFAULT_TASKINPUT = input;
    }

    /**
     * 设置默认URL构造器
     */
    public static void setDefaultImageURLBuilder(ImageURLBuilder builder) {
        // Read by the no-argument create at call time, so it must be set before that call.
        DEFAULT_URL_BUILDER = builder;
    }

    /**
     * 中止所有图片加载任务
     */
    public static void abort() {
        getImageReader().abortAll();
    }

    /**
     * 关闭图片加载器
     */
    public static void destroy() {
        try {
            // mReader is cleared only when destory does not throw, and any exception is logged
            // rather than passed on.
            getImageReader().destory();
            sSingletone.mReader = null;
        } catch (Exception e) {
            Trace.pStack(Image.class, e);
        }
    }

    /**
     * 懒加载全局ImageReader
     */
    static ImageReader getImageReader() {
        // The first call builds the reader around RUBitmapCache.get(); setImageCache can replace
        // that cache later.
        if (sSingletone.mReader == null)
            sSingletone.mReader = new ImageReader(RUBitmapCache.get());
        return sSingletone.mReader;
    }

    /***
     * 取回调用返回结果
     * 
     * @param key URL!
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T> T getCallableResult(String key) {
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment.
        return (T) getImageReader().getCallableResult(key);
    }

    @SuppressWarnings("unchecked")
    public static <T> T removeCallableResult(String key) {
        return (T) getImageReader().removeCallableResult(key);
    }

    /**
     * 清空Callable返回结果
     */
    public static void clearCallableResult() {
        getImageReader().clearCallableResult();
    }

    /**
     * 注册绑定监听
     * 
     * @param listener
     */
    public static void registerBindListener(ImageReader.OnImageBindListener listener) {
        getImageReader().registerBindListener(listener);
    }

    /**
     * 反注册绑定监听
     * 
     * @param listener
     */
    public static void unregisterBindListener(ImageReader.OnImageBindListener listener) {
        getImageReader().unregisterBindListener(listener);
    }
}
