package com.netease.loginapi.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.netease.loginapi.annotation.Logout;
import com.netease.loginapi.image.cache.memory.BitmapMemoryCache;
import com.netease.loginapi.image.cache.memory.impl.BaseLimitedBitmapCache;
import com.netease.loginapi.image.impl.LocalImageLoader;
import com.netease.loginapi.image.impl.RemoteImageLoader;
import com.netease.loginapi.util.BackgroundTask;
import com.netease.loginapi.util.Files;
import com.netease.loginapi.util.Trace;

import java.io.File;
import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 图片读取器
 */
@Logout(4)
public class ImageReader {
    static String TAG = ImageReader.class.getSimpleName();

    /**
     * 图片处理器，用于使开发者可以在回调的时候处理所有获取到的图片。
     * */
    public static interface Callable {
        /**
         * The value returned is kept in sCallableResult under the input's imageId when it is
         * non-null. Calls are serialized by mReentrantLock across download threads.
         */
        public Object call(TaskInput input, TaskResult result);
    }

    /**
     * 图片更新后的回调接口
     * */
    public static interface OnImageReadListener {
        /**
         * Called from onPostExecute only when the result came from disk or network, never for a
         * memory hit.
         */
        public void onRead(TaskResult event);
    }

    /**
     * DownloadTask.start runs CONCURRENT tasks on THREAD_POOL_EXECUTOR and any other mode,
     * including FIFO, on FIFO_EXECUTOR.
     */
    public static final int FIFO = 1;
    public static final int CONCURRENT = 2;
    /**
     * 图片绑定到imageView后的回调接口。
     * */
    public static interface OnImageBindListener {
        /**
         * Fired only when a real bitmap is bound: on a cache hit in jobFrom, or in into after a
         * successful download. It is not fired for default or error images.
         */
        public void onBind(String imageId, Object target, Bitmap bitmap);
    }

    // <imageId, 绑定的对象>
    private HashMap<String, HashSet<ObjectReference>> sEmployersRecord = new HashMap<String, HashSet<ObjectReference>>();
    /**
     * Inverse of sEmployersRecord, mapping each bound entity to the imageId it last waited on.
     * updateEmployerRecord uses it to take the entity out of its old imageId's set when the entity
     * is rebound.
     */
    private HashMap<ObjectReference, String> sEmployerTaskMap = new HashMap<ImageReader.ObjectReference, String>();
    /**
     * 记录callable的返回值，<imageId,callable返回值>
     * */
    private Map<String, Object> sCallableResult = Collections.synchronizedMap(new HashMap<String, Object>());

    /**
     * Listeners are held weakly, so registering does not keep them alive. The copy-on-write list
     * lets the cleaner thread remove collected entries while informListeners iterates.
     */
    protected List<ListenerReference> sListeners;
    /**
     * Holds bind listeners strongly in a plain list, so they stay registered until
     * unregisterBindListener or destory.
     */
    protected List<OnImageBindListener> sBindListeners;
    /**
     * Static, so a uri in flight in any ImageReader stops jobFrom and read in every instance from
     * starting another task for it.
     */
    protected static CopyOnWriteArrayList<String> sRunningURIs = new CopyOnWriteArrayList<String>();
    /**
     * Static, so abortAll stops the running tasks of all instances, not just this one.
     */
    private static List<DownloadTask> sRunningTasks = new CopyOnWriteArrayList<DownloadTask>();
    @SuppressWarnings("rawtypes")
    private BitmapMemoryCache<String> mBitmapCache;
    /**
     * 引用清除线程
     * */
    private ReferenceCleaner<Object> sRefCleaner;
    /**
     * Guards the check-then-put on sCallableResult in doInBackground, so two tasks for one imageId
     * do not both run the callable when overriding is off.
     */
    private ReentrantLock mReentrantLock;

    @SuppressWarnings("rawtypes")
    ImageReader(BitmapMemoryCache<String> cache) {
        sListeners = new CopyOnWriteArrayList<ListenerReference>();
        sBindListeners = new ArrayList<OnImageBindListener>();
        // Only ListenerReference entries are pruned here. ObjectReference wrappers share this
        // queue but their stale entries stay in the employer maps until into or
        // updateEmployerRecord removes them.
        sRefCleaner = new ReferenceCleaner<Object>(new ReferenceQueue<Object>()) {

            @Override
            public void onRefRemoved(Reference<? extends Object> ref) {
                if (ref instanceof ListenerReference) {
                    print("#BR, ListenerReference被回收:" + sListeners.size());
                    sListeners.remove(ref);
                    print("#AR, ListenerReference被回收:" + sListeners.size());
                }
            }
        };
        // One cleaner thread is started per instance; a null cache below and destory() stop it.
        sRefCleaner.start();
        mReentrantLock = new ReentrantLock();
        // init only recreates the static running lists when they are null; otherwise they are
        // shared as they are.
        init();
        if (cache != null) {
            this.mBitmapCache = cache;
        } else {
            sRefCleaner.stop();
            throw new NullPointerException("图片缓存池不可为空");
        }
    }

    /**
     * Replaces the cache for later reads. Tasks read mBitmapCache when they run, so queued tasks
     * also use the new cache.
     */
    @SuppressWarnings("rawtypes")
    public void setBitmapCache(BitmapMemoryCache cache) {
        this.mBitmapCache = cache;
    }

    /**
     * 
     * 先从缓存读取图片，未命中时启动一个异步读取图片的任务。
     */
    public void jobFrom(Object entity, TaskInput taskInput) {
        if (taskInput == null) {
            return;
        }
        Bitmap bitmap = null;
        if (taskInput.getImageId() == null && Image.getContext() != null) {
            bitmap = resolveBitmapFromRes(Image.getContext(), taskInput.uri);
        } else if (taskInput.memoryAccess) {
            bitmap = mBitmapCache.get(taskInput.getImageId());
        }
        if (bitmap != null) {
            // The entity is taken out of the set for any imageId it was waiting on. Otherwise a
            // pending download for that older image would later overwrite the bitmap set here.
            ObjectReference ref = updateEmployerRecord(entity);
            sEmployerTaskMap.remove(ref);

            // Passing true means a View already showing this exact bitmap has its animation
            // cleared instead of replayed.
            setBitmap(entity, new TaskResult(taskInput, bitmap), true);
            informBindListeners(taskInput, entity, bitmap);
        } else {
            // 缓存中已有该图片的记录（读取失败时会存入null）时优先使用错误图片
            if (taskInput.getImageId() != null && mBitmapCache.contains(taskInput.getImageId())) {
                setDefaultBitmap(taskInput, entity,
                        taskInput.getErrorBitmap() == null ? taskInput.getDefaultBitmap() : taskInput.getErrorBitmap());
            } else {
                // No failure marker exists yet, so only the default image is shown while loading.
                setDefaultBitmap(taskInput, entity, taskInput.getDefaultBitmap());
            }

            // Both uri and imageId are needed to queue work. Without either, the target keeps only
            // the placeholder and no task starts.
            if (!TextUtils.isEmpty(taskInput.uri) && !TextUtils.isEmpty(taskInput.getImageId())) {
                // 对象和imageId的对应
                recordEmployer(taskInput, entity);
                // 同一uri只启动一个下载任务
                if (!sRunningURIs.contains(taskInput.uri)) {
                    // Uses the default FIFO mode; unlike read, jobFrom does not apply
                    // taskInput.executeMode.
                    new DownloadTask(taskInput).start();
                }
            }
        }
    }

    private Bitmap resolveBitmapFromRes(Context context, String uri) {
        Bitmap bmp = null;
        try {
            URI parsedUri = new URI(uri);
            if ("res".equals(parsedUri.getScheme())) {
                final int resId = Integer.valueOf(parsedUri.getHost());
                Drawable drawable;
                drawable = context.getResources().getDrawable(resId);
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    bmp = bitmapDrawable.getBitmap();
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return bmp;
    }

    /**
     * Stored callable results outlive their tasks. Removing a key lets the callable run again for
     * that imageId when callableResultCanOverride is false.
     */
    public Object removeCallableResult(String key) {
        return sCallableResult.remove(key);
    }

    public Object getCallableResult(String key) {
        return sCallableResult.get(key);
    }

    public void clearCallableResult() {
        sCallableResult.clear();
    }

    /**
     * 从内存缓存读取图片，未命中时启动异步下载任务并返回null
     * */
    public Bitmap read(TaskInput input) {
        // Unlike jobFrom, read shows no placeholder and records no target. A caller that gets null
        // learns of the result later through OnImageReadListener or getCallableResult.
        Bitmap bitmap = mBitmapCache.get(input.getImageId());
        if (bitmap != null) {
            return bitmap;
        }
        // Honors input.executeMode, so the caller can choose the FIFO or concurrent executor.
        if (!TextUtils.isEmpty(input.uri) && !sRunningURIs.contains(input.uri)) {
            new DownloadTask(input).setExecuteMode(input.executeMode).start();
        }
        return null;
    }

    /**
     * A fresh wrapper equals any earlier wrapper around the same entity, because equals and
     * hashCode follow the referent, so the lookup finds the earlier entry. sEmployerTaskMap itself
     * is left for the caller to remove or overwrite.
     */
    private ObjectReference updateEmployerRecord(Object entity) {
        ObjectReference ref = getReferencedObject(entity);
        String imageId = null;
        if ((imageId = sEmployerTaskMap.get(ref)) != null) {
            HashSet<ObjectReference> refs = sEmployersRecord.get(imageId);
            if (refs != null) {
                refs.remove(ref);
            }
        }
        return ref;
    }

    private void recordEmployer(TaskInput taskInput, Object entity) {
        // For example, a view V bound to "a" and then "b" is removed from set "a" here. When "a"
        // finishes, into no longer touches V, and V receives only "b".
        ObjectReference ref = updateEmployerRecord(entity);
        String imageId = taskInput.getImageId();
        HashSet<ObjectReference> refs = sEmployersRecord.get(imageId);
        if (refs == null) {
            refs = new HashSet<ObjectReference>();
            sEmployersRecord.put(imageId, refs);
        }
        sEmployerTaskMap.put(ref, imageId);
        refs.add(ref);
    }

    private ObjectReference getReferencedObject(Object object) {
        return new ObjectReference(object);
    }

    private void init() {
        if (sRunningURIs == null) {
            sRunningURIs = new CopyOnWriteArrayList<String>();
        }
        if (sRunningTasks == null) {
            sRunningTasks = new CopyOnWriteArrayList<DownloadTask>();
        }
    }

    public BitmapMemoryCache<String> getBitmapCache() {
        return mBitmapCache;
    }

    public void register(OnImageReadListener listener) {
        if (listener != null) {
            ListenerReference ref = new ListenerReference(listener);
            // contains compares the referents through ListenerReference.equals, so registering the
            // same listener twice stores it once.
            if (!sListeners.contains(ref)) {
                sListeners.add(new ListenerReference(listener));
            }
        }
    }

    public void unregister(OnImageReadListener listener) {
        if (listener != null) {
            // The new wrapper's equals matches the stored wrapper holding the same listener.
            sListeners.remove(new ListenerReference(listener));
        }
    }

    /**
     * 注册图片绑定监听器
     * 
     * @see OnImageBindListener
     * */
    public void registerBindListener(OnImageBindListener listener) {
        if (listener != null && !sBindListeners.contains(listener)) {
            sBindListeners.add(listener);
        }
    }

    /**
     * 取消注册图片绑定监听器
     * */
    public void unregisterBindListener(OnImageBindListener listener) {
        if (listener != null) {
            sBindListeners.remove(listener);
        }
    }

    /**
     * 放弃所有读图任务
     */
    public void abortAll() {
        // Clears the FIFO executor's queue, then stops each task in the static running list.
        // doInBackground also calls this on a SERIOUS error, which aborts every task in every
        // instance.
        BackgroundTask.FIFO_EXECUTOR.clear();
        for (DownloadTask task : sRunningTasks) {
            task.stop();
        }
    }

    /**
     * 通知图片读取成功
     */
    private void informListeners(TaskResult result) {
        for (@SuppressWarnings("rawtypes")
        WeakReference ref : sListeners) {
            // Skips references whose listener was already collected; the cleaner thread removes
            // those entries separately.
            if (ref != null && ref.get() != null) {
                ((OnImageReadListener) ref.get()).onRead(result);
            }
        }
    }

    /**
     * 通知图片绑定成功
     */
    public void informBindListeners(TaskInput input, Object bindEntity, Bitmap bitmap) {

        for (OnImageBindListener listener : sBindListeners) {
            listener.onBind(input.getImageId(), bindEntity, bitmap);
        }

    }

    /**
     * 为对象绑定图片
     * 
     * @param taskResult
     *            任务结果
     * @param checkBindBeforeSet
     *            是否绑定前需要检查已经绑定过图片
     * */
    private static void setBitmap(Object target, final TaskResult taskResult, boolean checkBindBeforeSet) {
        // ImageViews get the bitmap as their image and other Views get it as their background. A
        // BitmapSetter receives the whole TaskResult, and any other target, including null from a
        // collected reference, is ignored.
        TaskInput input = taskResult.taskInput;
        if (target instanceof View) {
            View view = (View) target;
            if (view != null) {
                if (input.anim != null) {
                    // With checkBindBeforeSet true and the same bitmap already shown, the
                    // animation is cleared rather than replayed. Calls from into and
                    // setDefaultBitmap pass false, so they always animate.
                    if (checkBindBeforeSet && isBitmapSet(view, taskResult.bitmap)) {
                        view.setAnimation(null);
                    } else {
                        view.startAnimation(input.anim);
                    }
                }
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(taskResult.bitmap);
                } else {
                    view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), taskResult.bitmap));
                }
            }
        } else if (target instanceof BitmapSetter) {
            ((BitmapSetter) target).setBitmap(taskResult);
        }
    }

    /**
     * Compares bitmaps by identity, not by content. A BitmapGetter drawable is checked before a
     * plain BitmapDrawable.
     */
    static boolean isBitmapSet(View view, Bitmap target) {
        Drawable drawable = null;
        if (view instanceof ImageView) {
            drawable = ((ImageView) view).getDrawable();
        } else {
            drawable = view.getBackground();
        }
        if (drawable instanceof BitmapGetter) {
            BitmapGetter getter = (BitmapGetter) drawable;
            return getter.getBitmap() == target;
        } else if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap() == target;
        } else if (drawable != null) {
            return drawable.equals(target);
        }
        return false;
    }

    /**
     * 设置默认的图片
     * 
     * @param target
     *            为View或者BitmapSetter
     * @param drawable
     *            Integer > Drawable > Bitmap
     */
    private static void setDefaultBitmap(TaskInput input, Object target, Object drawable) {
        // A null placeholder leaves the target unchanged.
        if (drawable == null) {
            return;
        }
        Drawable loadingDrawable = null;
        // Integer is treated as a drawable resource id, resolved through the target's context. A
        // Drawable is used directly, and a Bitmap goes through setBitmap.
        if (drawable instanceof Integer || drawable instanceof Drawable) {
            /*-----------Drawable------------*/
            if (drawable instanceof Integer) {
                Integer drawableRes = (Integer) drawable;
                Context context = getContext(target);
                if (context != null) {
                    loadingDrawable = context.getResources().getDrawable(drawableRes);
                }
            } else {
                loadingDrawable = (Drawable) drawable;
            }
            /*-----设置为指定的Drawable-----*/
            if (loadingDrawable != null) {
                if (target instanceof View) {
                    View view = (View) target;
                    if (input.anim != null) {
                        // Placeholders always start the animation, with no already-set check.
                        view.startAnimation(input.anim);
                    }
                    if (view instanceof ImageView) {
                        ((ImageView) view).setImageDrawable(loadingDrawable);
                    } else {
                        view.setBackgroundDrawable(loadingDrawable);
                    }
                } else if (target instanceof BitmapSetter) {
                    // A BitmapSetter can only take a bitmap, so placeholders not backed by one,
                    // such as a shape drawable, are dropped for it.
                    if (loadingDrawable instanceof BitmapDrawable || loadingDrawable instanceof BitmapGetter) {
                        Bitmap bitmap = null;
                        if (loadingDrawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) loadingDrawable).getBitmap();
                        } else {
                            bitmap = ((BitmapGetter) loadingDrawable).getBitmap();
                        }
                        ((BitmapSetter) target).setBitmap(new TaskResult(input, bitmap));
                    }
                }
            }
        } else if (drawable instanceof Bitmap) {
            setBitmap(target, new TaskResult(input, (Bitmap) drawable), false);
        }
    }

    @SuppressWarnings("rawtypes")
    static Context getContext(Object target) {
        // Views use their own context; other targets fall back to the global Image context.
        return (target instanceof View) ? ((View) target).getContext() : Image.getContext();
    }

    /**
     * 用以添加失败的任务，目前为空实现。
     * 
     * @param taskInput
     */
    private void addToFailTaskQueue(TaskInput taskInput) {
    }

    /**
     * 清空所有缓存、监听器与任务
     */
    public synchronized void destory() {
        // Every exception is swallowed, so destroying never throws. Running tasks are stopped
        // before the task list is cleared.
        try {
            abortAll();
            clearCallableResult();
            getBitmapCache().clear();
            sEmployersRecord.clear();
            sEmployerTaskMap.clear();
            sBindListeners.clear();
            // sRunningTasks and sRunningURIs are static, so clearing them here also forgets tasks
            // started by other instances.
            sRunningTasks.clear();
            sListeners.clear();
            sRunningURIs.clear();
            // The cleaner thread cannot be restarted after this, so collected listeners are no
            // longer pruned for this instance.
            sRefCleaner.stop();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Weak key for bound entities. equals and hashCode follow the referent, so two wrappers around
     * one view are the same map key; once the referent is cleared, equals falls back to identity
     * and hashCode keeps the referent's code, so a stored key can still be removed.
     */
    public class ObjectReference extends WeakReference<Object> {
        private final int hash;

        public ObjectReference(Object referent) {
            super(referent, sRefCleaner.getReferenceQueue());
            // The hash is captured at construction so it stays fixed after the referent is
            // collected. A null referent uses the wrapper's identity hash.
            hash = referent == null ? super.hashCode() : referent.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof ObjectReference) {
                // Two wrappers are equal when their live referents are equal. Once cleared, a
                // wrapper is equal only to itself.
                return get() != null ? get().equals(((ObjectReference) o).get()) : super.equals(o);
            }
            // A wrapper also equals its own referent when compared with the raw object.
            return get() == null ? (o == null ? true : false) : get().equals(o);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }

    /**
     * Weak listener wrapper queued to the cleaner. It has no hashCode override, but it is only
     * kept in a list, where equals alone matters.
     */
    class ListenerReference extends WeakReference<OnImageReadListener> {
        public ListenerReference(OnImageReadListener listener) {
            super(listener, sRefCleaner.getReferenceQueue());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (obj instanceof OnImageReadListener) {
                // Matching a bare listener lets contains and remove work whether the argument is a
                // listener or a wrapper.
                return obj.equals(get());
            } else if (obj instanceof ListenerReference && get() != null) {
                return get().equals(((ListenerReference) obj).get());
            }
            return super.equals(obj);
        }
    }

    /**
     * 图片下载
     * */
    class DownloadTask extends BackgroundTask<Void, Integer, TaskResult> {
        /**
         * With mTryTimes starting at 1 and RETRY_TIME at 0, the check 1 <= 0 fails, so a NORMAL
         * failure goes straight to addToFailTaskQueue without a retry.
         */
        private static final int RETRY_TIME = 0;
        private RemoteImageLoader mRemoteFetcher;
        private TaskInput mTaskInput;
        private int mTryTimes = 1;
        private int mExecuteMode = FIFO;

        private DownloadTask(int count, TaskInput taskInput) {
            // The retry constructor adds the attempt count, so passing count 1 gives mTryTimes 2.
            mTryTimes += count;
            mTaskInput = taskInput;
        }

        public DownloadTask(TaskInput taskInput) {
            mTaskInput = taskInput;
        }

        public void start() {
            if (mExecuteMode == CONCURRENT) {
                executeOnExecutor(THREAD_POOL_EXECUTOR);
            } else {
                executeOnExecutor(FIFO_EXECUTOR);
            }
        }

        public DownloadTask setExecuteMode(int mode) {
            mExecuteMode = mode;
            return this;
        }

        long timeStart;

        @Override
        protected void onPreExecute() {
            // Registers the uri and task before background work starts. From here on, jobFrom and
            // read skip starting a duplicate, and abortAll can stop this task.
            addRunningTasks(this);
            if (mTaskInput.getProgressable() != null) {
                mTaskInput.getProgressable().onPreLoad();
            }
            timeStart = System.currentTimeMillis();
        }

        @Override
        protected TaskResult doInBackground(Void... params) {
            // Kept in a field so stop can abort an in-progress network fetch from another thread.
            mRemoteFetcher = new RemoteImageLoader();
            LocalImageLoader localFetcher = new LocalImageLoader();
            TaskResult taskResult = new TaskResult(mTaskInput);
            // The source defaults to network and is overwritten with memory or disk when an
            // earlier step supplies the bitmap.
            taskResult.src = TaskResult.SRC_NETWORK;
            taskResult.bitmapMemCache = mBitmapCache;
            // Checks memory again because another task may have cached the same image after this
            // one was queued.
            if (mTaskInput.memoryAccess) { // 内存中存在同样的图片
                Bitmap bitmap = mBitmapCache.get(mTaskInput.getImageId());
                if (bitmap != null) {
                    taskResult.bitmap = bitmap;
                    taskResult.src = TaskResult.SRC_MEMORY;
                    return taskResult;
                }
            }
            try {
                ImageResult imageResult = null;
                boolean fetchedRemotely = false;
                String cachePath = null;
                String scheme = null;
                try {
                    // A malformed uri leaves scheme null, so the request falls through to the
                    // local loader.
                    URI parsedUri = new URI(mTaskInput.uri);
                    scheme = parsedUri.getScheme();

                    // 检查是否为资源文件，格式如res://id
                    try {
                        if ("res".equals(scheme) && Image.getContext() != null) {
                            final int resId = Integer.valueOf(parsedUri.getHost());
                            Drawable drawable;
                            drawable = Image.getContext().getResources().getDrawable(resId);
                            if (drawable instanceof BitmapDrawable) {
                                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                                taskResult.bitmap = bitmapDrawable.getBitmap();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure loading the resource becomes an ImageException, which skips
                        // the local, disk and network steps.
                        throw new ImageException("读取资源文件出错");
                    }

                } catch (URISyntaxException e) {
                    // 尝试读取本地文件
                }

                // 1.非网络资源或picSrc为1时直接读取本地文件
                if (!"http".equals(scheme) && !"https".equals(scheme) || mTaskInput.picSrc == TaskInput.LOCAL) {
                    imageResult = localFetcher.fetch(mTaskInput);
                }
                // 2.再次检查本地缓存文件中是否包含了目标uri的本地缓存
                if (imageResult == null && !mTaskInput.notCacheToDisk && mTaskInput.getLocalPathTranslator() != null) {
                    cachePath = mTaskInput.getLocalPathTranslator().translate(mTaskInput.getImageId());
                }

                // 如果本地缓存文件存在且可读,就从本地读取
                if (imageResult == null && cachePath != null) {
                    File cacheFile = new File(cachePath);
                    if (cacheFile.exists() && cacheFile.canRead()) {
                        String originalUri = mTaskInput.uri;
                        // 强制读取本地缓存的方式来读取
                        mTaskInput.uri = cacheFile.getAbsolutePath();
                        try {
                            imageResult = localFetcher.fetch(mTaskInput);
                            taskResult.src = TaskResult.SRC_DISK;
                        } finally {
                            mTaskInput.uri = originalUri;// 还原uri
                        }
                    }
                }

                // 3.只有当图片未被成功获取，并且picSrc为2时才进行网络的读取
                if (imageResult == null && mTaskInput.picSrc == TaskInput.REMOTE) {
                    if (isNetworkConnected()) {
                        imageResult = mRemoteFetcher.fetch(mTaskInput);
                        fetchedRemotely = (imageResult != null);
                    } else {
                        mTryTimes = 1;// 无网络时不进行重试
                    }
                } else {
                    print("#从本地读取缓存成功:" + mTaskInput.getImageId());
                }

                // A miss at every step becomes an ImageException with a null bitmap, which
                // onPostExecute records as a failure.
                if (imageResult == null) {
                    throw new ImageException("读取图片失败!");
                }
                taskResult.localPath = imageResult.getPath();// 返回读取到的路径
                taskResult.bitmap = imageResult.getImage();
                // 对图片进行变换
                if (taskResult.bitmap != null && mTaskInput.transformer != null) {
                    taskResult.bitmap = mTaskInput.transformer.transform(taskResult.bitmap);
                }
                // 如果是远程读取到的图片,就需要进行存储到本地

                if (fetchedRemotely && taskResult.localPath != null && taskResult.bitmap != null) {
                    if (cachePath != null) {
                        try {
                            File cutPath = Files.cut(taskResult.localPath, cachePath);
                            if (cutPath == null) {
                                // A null result from Files.cut is treated like an IOException, so
                                // the temporary file is deleted.
                                throw new IOException();
                            }
                            taskResult.localPath = cachePath;
                            print("#保存图片缓存成功:" + cachePath);
                        } catch (IOException e) {
                            print("#将临时缓存图片存储至本地时发生错误" + e);
                            Files.delete(taskResult.localPath);
                        }
                    } else {
                        Files.delete(taskResult.localPath);
                        taskResult.localPath = null;
                    }
                }
                if (mTaskInput.callable != null) {// 加锁串行执行callable
                    Object result = null;
                    mReentrantLock.lock();
                    try {
                        // With override on, the callable always runs. With it off, it runs only
                        // when no result is stored for the imageId, and otherwise the stored
                        // result is reused. Null results are not stored, and an exception from the
                        // callable is swallowed.
                        if (mTaskInput.callableResultCanOverride || !mTaskInput.callableResultCanOverride
                                && (result = sCallableResult.get(mTaskInput.getImageId())) == null) {
                            result = mTaskInput.callable.call(mTaskInput, taskResult);
                            if (result != null) {
                                sCallableResult.put(mTaskInput.getImageId(), result);
                            }
                        }
                    } catch (Exception e) {
                        // ignore
                    } finally {
                        mReentrantLock.unlock();
                    }
                    taskResult.callableResult = result;
                }
            } catch (ImageException e) {
                // Only SERIOUS errors abort all tasks; other levels are just recorded on the
                // result.
                ImageException.SeriousLevel level = e.getSeriousLevel();
                switch (level) {
                case SERIOUS:
                    abortAll();
                    break;
                default:
                    break;
                }
                taskResult.e = e;
            }
            return taskResult;
        }

        // 始终视为网络已连接
        private boolean isNetworkConnected() {
            return true;
        }

        @Override
        protected void onPostExecute(TaskResult result) {
            // Running state is released first, so a retry or a new request for the same uri can
            // start.
            onTaskDone();
            if (result.bitmap != null) {
                print("图片下载成功,占用内存为:" + CapacityUnit.BYTE.toKB(BaseLimitedBitmapCache.bitmapSize(result.bitmap)) + "KB@"
                        + result.bitmap.getConfig());
            } else {
                Trace.p(ImageReader.class, "图片下载失败:%s", result.e == null ? "null" : result.e.getMessage());
            }
            if (result == null) {
                if (mTaskInput.getProgressable() != null) {
                    mTaskInput.getProgressable().onFail("网络异常:-1");
                }
                return;
            }
            // Only NORMAL-level errors are eligible for a retry.
            if (result.e != null && result.e.getSeriousLevel() == ImageException.SeriousLevel.NORMAL) {
                if (mTryTimes <= RETRY_TIME) {
                    print("#图片下载失败,原因为：" + result.e + " 已重试:" + (mTryTimes));
                    DownloadTask task = new DownloadTask(mTryTimes, mTaskInput);
                    task.start();
                    return;
                } else {
                    addToFailTaskQueue(mTaskInput);
                }
            }
            // 缓存与回调
            if (result.bitmap != null) {
                // The bitmap is cached only when the input allows memory caching and memory
                // access.
                if (!mTaskInput.notCacheInMem && mTaskInput.memoryAccess) {
                    mBitmapCache.put(mTaskInput.getImageId(), result.bitmap);
                }
                if (mTaskInput.getProgressable() != null) {
                    mTaskInput.getProgressable().onSuccess();
                }
            } else {
                // 标记该图片读取失败
                mBitmapCache.put(mTaskInput.getImageId(), null);
                if (mTaskInput.getProgressable() != null) {
                    mTaskInput.getProgressable().onFail(result.e == null ? null : result.e.getMessage());
                }
            }
            // Binding happens after the cache update, so targets and later cache lookups see the
            // same result.
            into(result);

            // 从本地或远程读取时通知图片读取监听器
            if (result.src == TaskResult.SRC_DISK || result.src == TaskResult.SRC_NETWORK) {
                informListeners(result);
            }
        }

        /**
         * 将读取到的图片填充到UI上
         */
        private void into(TaskResult result) {
            // The set is removed so each waiting entity is served once. A collected entity yields
            // a null target, which setBitmap and setDefaultBitmap leave untouched.
            HashSet<ObjectReference> refSet = sEmployersRecord.remove(result.imageId);
            Object target = null;
            if (refSet != null) {
                for (ObjectReference ref : refSet) {
                    if (ref != null) {
                        sEmployerTaskMap.remove(ref);
                        target = ref.get();
                        if (result.bitmap != null) {
                            setBitmap(target, result, false);
                            informBindListeners(mTaskInput, target, result.bitmap);
                        } else {
                            setDefaultBitmap(mTaskInput, target,
                                    mTaskInput.getErrorBitmap() == null ? mTaskInput.getDefaultBitmap() : mTaskInput
                                            .getErrorBitmap());
                        }
                    }
                }

            }
        }

        @Override
        protected void onCancelled() {
            Trace.p(ImageReader.class, "任务被强制中断！");
            // Releases the uri and task entries so the image can be requested again.
            onTaskDone();
        }

        private void onTaskDone() {
            // Each task adds its uri once in addRunningTasks, so this removes exactly that one
            // entry.
            sRunningURIs.remove(mTaskInput.uri);
            sRunningTasks.remove(this);
        }

        void addRunningTasks(DownloadTask task) {
            sRunningURIs.add(mTaskInput.uri);
            sRunningTasks.add(task);
        }

        public void stop() {
            // The remote fetch is stopped before cancel(true), which also requests an interrupt of
            // the background thread.
            if (mRemoteFetcher != null) {
                mRemoteFetcher.stop();
            }
            cancel(true);
        }
    }

    /**
     * 异常控制器
     * */
    public static interface FailureHandler {
        public boolean handle(String uri);

        public void quit();
    }

    static void print(Object msg) {
        Trace.p(ImageReader.class, msg);
    }
}
