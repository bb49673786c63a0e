/*
 * Runs a subclass's doInBackground on a shared thread pool and delivers onPreExecute, progress,
 * and the result or cancellation to the main thread through one Handler. Each task wraps its work
 * in a WorkerCallable, whose call posts the result, inside a TaskFuture. The future's done posts a
 * result only if call never started, so a task cancelled before it runs still reaches onCancelled.
 * By default tasks go through SERIAL_EXECUTOR (one at a time, oldest first); they can also use
 * FIFO_EXECUTOR (one at a time, newest first) or THREAD_POOL_EXECUTOR directly. Status moves from
 * PENDING to RUNNING to FINISHED, and an instance can be executed at most once.
 */
package com.netease.loginapi.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Params are what doInBackground receives, Progress is what onProgressUpdate receives, and Result
 * is what onPostExecute or onCancelled receives.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final String LOG_TAG = "AsyncTask";

    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 1;

    private static final ThreadFactory sThreadFactory = new ThreadFactory()
    {
        // Numbers threads from 1 upward across the process, because the factory is a single static
        // instance shared by the pool.
        private final AtomicInteger threadCount = new AtomicInteger(1);

        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "URS_AsyncTask #" + this.threadCount.getAndIncrement());
        }
    };
    /**
     * Holds at most 10 waiting runnables. ThreadPoolExecutor adds threads beyond the 3 core ones
     * only when this queue is full, up to 128 threads, and rejects work once both the queue and
     * the threads are full.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(10);

    /**
     * Idle threads above the 3 core threads exit after 1 second.
     */
    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

    public static final FifoExecutor FIFO_EXECUTOR = new FifoExecutor();

    public static final Executor SERIAL_EXECUTOR = new SerialExecutor();

    /**
     * Drops the serial executor's own queue and every runnable still waiting in the shared pool
     * queue; runnables already running on a thread keep running. The serial lock is taken first,
     * then the FIFO lock, so neither executor can schedule while its active runnable is checked.
     */
    public static void clearQueue() {
        SerialExecutor serial = (SerialExecutor) SERIAL_EXECUTOR;
        synchronized (serial) {
            synchronized (FIFO_EXECUTOR) {
                serial.queue.clear();
                // remove returns true only if the active runnable was still waiting in the pool
                // queue and had not yet been taken by a thread.
                boolean serialDropped = sPoolWorkQueue.remove(serial.active);
                boolean fifoDropped = sPoolWorkQueue.remove(FIFO_EXECUTOR.active);
                sPoolWorkQueue.clear();
                // A dropped active runnable never reaches the finally that starts its executor's
                // next one, so that executor moves on here.
                if (serialDropped) serial.scheduleNext();
                if (fifoDropped) FIFO_EXECUTOR.scheduleNext();
            }
        }
    }

    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;

    private static final int MESSAGE_PRE_EXECUTE = 4;

    /**
     * Bound to the main looper, so onPreExecute, finish and onProgressUpdate run on the main
     * thread whichever thread sent the message. Returning true marks each message as handled.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        public boolean handleMessage(Message msg){
            BackgroundTask.TaskMessage taskMessage = (BackgroundTask.TaskMessage) msg.obj;
            switch (msg.what)
            {
                case MESSAGE_PRE_EXECUTE:
                    taskMessage.task.onPreExecute();
                    break;
                case MESSAGE_POST_RESULT:
                    // Result messages carry a one-element array, so data[0] is the result, which
                    // may be null.
                    taskMessage.task.finish(taskMessage.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    taskMessage.task.onProgressUpdate(taskMessage.data);
                    break;
            }
            return true;
        }});

    /**
     * Calling this loads the class, and its static initializer creates sHandler on the main looper
     * before any task is used.
     */
    public static void init()
    {
        sHandler.getLooper();
    }

    /**
     * Used by both execute methods. It is volatile so that a change made through
     * setDefaultExecutor is seen by other threads.
     */
    private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;
    private final WorkerCallable<Params, Result> mWorker;
    private final TaskFuture<Result> mFuture;
    /**
     * Written by the thread that calls executeOnExecutor and later by finish on the main thread.
     */
    private volatile Status mStatus = Status.PENDING;
    /**
     * Set as soon as call starts, so done can tell whether call has already posted a result and
     * does not post a second one.
     */
    private final AtomicBoolean mTaskInvoked = new AtomicBoolean();

    public static void setDefaultExecutor(Executor exec)
    {
        sDefaultExecutor = exec;
    }

    public BackgroundTask(){
        mWorker = new WorkerCallable<Params, Result>()
        {
            public Result call() throws Exception {
                BackgroundTask.this.mTaskInvoked.set(true);

                // Lowers the pool thread's priority for the rest of this call.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                // The result is posted to the main thread before call returns, so finish may run
                // before the future's done.
                return postResult(BackgroundTask.this.doInBackground(this.params));
            }
        };

        mFuture = new TaskFuture<Result>(mWorker)
        {
            // Runs on the pool thread after call completes, or on the cancelling thread when
            // cancel succeeds. get does not block here, because the future is already complete.
            protected void done()
            {
                try {
                    Result result = get();
                    // call returned normally, so mTaskInvoked is true and call has already posted
                    // the result; nothing is posted again.
                    postResultIfNotInvoked(result);
                }
                catch (InterruptedException e) {
                    Log.w(LOG_TAG, e);
                }
                catch (ExecutionException e) {
                    // An exception thrown by doInBackground is rethrown on the pool thread,
                    // wrapped around its cause.
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                }
                catch (CancellationException e) {
                    // When the task was cancelled before call started, this posts null, and finish
                    // then calls onCancelled(null) because isCancelled is true.
                    postResultIfNotInvoked(null);
                }
                catch (Throwable t) {
                    throw new RuntimeException("An error occured while executing doInBackground()", t);
                }
            }
        };
        // Lets FifoExecutor get from a queued future back to its task so that it can cancel it.
        mFuture.setOwner(this);
    }

    private void postResultIfNotInvoked(Result result)
    {
        boolean wasTaskInvoked = this.mTaskInvoked.get();
        if (!wasTaskInvoked)
            postResult(result);
    }

    /**
     * Wraps the result in a one-element array for sHandler and returns it unchanged, so call can
     * return the same value to the future.
     */
    private Result postResult(Result result) {
        sHandler.obtainMessage(MESSAGE_POST_RESULT, new TaskMessage(this, new Object[]{result})).sendToTarget();

        return result;
    }

    public final Status getStatus()
    {
        return this.mStatus;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute()
    {
    }

    protected void onPostExecute(Result result)
    {
    }

    protected void onProgressUpdate(Progress... values)
    {
    }

    /**
     * By default this forwards to the no-argument onCancelled.
     */
    protected void onCancelled(Result result)
    {
        onCancelled();
    }

    protected void onCancelled()
    {
    }

    public final boolean isCancelled()
    {
        return this.mFuture.isCancelled();
    }

    /**
     * If this succeeds before a thread picks the task up, done posts null and onCancelled(null)
     * follows on the main thread. If the task is already running, call still posts
     * doInBackground's return value, and finish routes it to onCancelled. With true, the pool
     * thread is interrupted.
     */
    public final boolean cancel(boolean mayInterruptIfRunning)
    {
        return this.mFuture.cancel(mayInterruptIfRunning);
    }

    /**
     * Blocks until the future completes. FutureTask throws CancellationException here if the task
     * was cancelled.
     */
    public final Result get()
            throws InterruptedException, ExecutionException
    {
        return this.mFuture.get();
    }

    public final Result get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException
    {
        return this.mFuture.get(timeout, unit);
    }

    public final BackgroundTask<Params, Progress, Result> execute(Params... params)
    {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params)
    {
        // A second call throws, so a finished task has to be replaced by a new instance rather
        // than run again.
        if (this.mStatus != Status.PENDING) {
            switch (this.mStatus) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }

        this.mStatus = Status.RUNNING;
        // On the main thread, onPreExecute runs synchronously and finishes before the work is
        // queued. From any other thread it is posted instead, and may run after doInBackground has
        // already started.
        if(Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()){
            this.onPreExecute();
        }else{
            // The handler reads no data for this message.
            sHandler.obtainMessage(MESSAGE_PRE_EXECUTE , new TaskMessage(this, new Integer[]{0})).sendToTarget();
        }
        // params must be set before the future reaches the executor, because call reads them on
        // the pool thread.
        this.mWorker.params = params;
        exec.execute(mFuture);

        return this;
    }

    /**
     * Runs a plain runnable on the current default executor, sharing that executor's queue and
     * ordering with tasks.
     */
    public static void execute(Runnable runnable)
    {
        sDefaultExecutor.execute(runnable);
    }

    /**
     * Meant to be called from doInBackground. Values are dropped once the task is cancelled;
     * otherwise they reach onProgressUpdate on the main thread.
     */
    protected final void publishProgress(Progress... values)
    {
        if (!isCancelled())
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new BackgroundTask.TaskMessage(this, values)).sendToTarget();
    }

    /**
     * Runs on the main thread. It chooses onCancelled whenever the future is cancelled, even if
     * doInBackground produced a result, and only afterwards marks the task FINISHED.
     */
    private void finish(Result result)
    {
        if (isCancelled())
            onCancelled(result);
        else {
            onPostExecute(result);
        }
        this.mStatus = Status.FINISHED;
    }

    /**
     * Runs queued runnables one at a time on THREAD_POOL_EXECUTOR, always taking the most recently
     * queued one next, and evicts the oldest entry when more than 48 are queued.
     */
    public static class FifoExecutor
            implements Executor
    {
        private static final int MAX_QUEUE_SIZE = 48;
        /**
         * With a value of 1, each scheduleNext call starts at most one runnable.
         */
        private static final int MAX_CONCURRENT = 1;

        final ArrayDeque<Runnable> queue = new ArrayDeque();

        /**
         * The runnable last handed to the pool, or null if the queue was empty at that point;
         * execute starts scheduling only while this is null.
         */
        Runnable active = null;

        public synchronized void execute(final Runnable command) {
            // Once more than 48 entries are queued, the oldest is evicted. A task is cancelled, so
            // it gets onCancelled on the main thread; a plain runnable is put back, still wrapped,
            // as the oldest entry.
            if(this.queue.size() > MAX_QUEUE_SIZE){
                // The cast holds because execute queues only WrappedRunnable instances.
                WrappedRunnable oldest = (WrappedRunnable) this.queue.remove();
                Runnable delegate = oldest.getDelegate();
                if(delegate instanceof BackgroundTask.TaskFuture){
                   BackgroundTask task = ((TaskFuture) delegate).getOwner(); 
                   task.cancel(false);
                }else{
                    this.queue.addFirst(oldest);
                }
            }
            this.queue.offer(new WrappedRunnable(command)
            {
                public void run()
                {
                    try {
                        getDelegate().run();
                    }
                    finally
                    {
                        // Each finished runnable starts the next one, even if it threw, so the
                        // chain continues until the queue is empty.
                        BackgroundTask.FifoExecutor.this.scheduleNext();
                    }
                }
            });
            if (this.active == null)
                scheduleNext();
        }

        protected synchronized void scheduleNext()
        {
            for (int i = 0; i < MAX_CONCURRENT; i++) {
                // pollLast takes the newest entry. For example, if A is running and B then C are
                // queued, C runs as soon as A finishes, and B runs after C.
                this.active = this.queue.pollLast();
                if (this.active != null)
                    THREAD_POOL_EXECUTOR.execute(this.active);
            }
        }
        
        /**
         * Empties the queue but leaves the runnable already handed to the pool in place.
         */
        public synchronized void clear(){
            this.queue.clear();
        }

        /**
         * Keeps the submitted runnable reachable, so eviction can tell a task's future from a
         * plain runnable.
         */
        abstract class WrappedRunnable implements Runnable
        {
            public Runnable delegate;

            public WrappedRunnable(Runnable delegate){
                this.delegate = delegate;
            }

            public Runnable getDelegate(){
                return this.delegate;
            }
        }
    }

    /**
     * A FutureTask that records the BackgroundTask it belongs to. owner stays null unless setOwner
     * is called, as the BackgroundTask constructor does for its own future.
     */
    public static class TaskFuture<T> extends FutureTask<T>
    {
        private BackgroundTask owner;
        
        public void setOwner(BackgroundTask owner){
            this.owner = owner;
        }
        
        public BackgroundTask getOwner(){
           return this.owner; 
        }

        public TaskFuture(Callable<T> callable) {
            super(callable);
        }

        public TaskFuture(Runnable runnable, T result)
        {
            super(runnable, result);
        }
    }
    /**
     * Pairs a task with the payload for the main thread: the one-element result array, the
     * progress values, or an array the pre-execute case ignores.
     */
    static class TaskMessage<Data>{
        final BackgroundTask task;
        final Data[] data;

        TaskMessage(BackgroundTask task, Data ... data){
            this.task = task;
            this.data = data;
        }
    }

    public static enum Status
    {
        PENDING, RUNNING, FINISHED;
    }

    /**
     * params is written by executeOnExecutor before the future is submitted; the executor hand-off
     * makes that write visible to the pool thread that runs call.
     */
    static abstract class WorkerCallable<Params, Result>
            implements Callable<Result>
    {
        Params[] params;

        private WorkerCallable()
        {
        }
    }

    /**
     * Runs queued runnables one at a time, oldest first, each on THREAD_POOL_EXECUTOR. A
     * runnable's finally starts the next one, so the pool never holds more than one of this
     * executor's runnables at once.
     */
    static class SerialExecutor
            implements Executor
    {
        final ArrayDeque<Runnable> queue = new ArrayDeque();

        Runnable active;

        private SerialExecutor()
        {
        }

        public synchronized void execute(final Runnable command)
        {
            this.queue.offer(new Runnable()
            {
                public void run()
                {
                    try {
                        command.run();
                    }
                    finally
                    {
                        BackgroundTask.SerialExecutor.this.scheduleNext();
                    }
                }
            });
            if (this.active == null)
                scheduleNext();
        }

        protected synchronized void scheduleNext()
        {
            // poll takes the oldest entry. When the queue is empty, active becomes null, so the
            // next execute call restarts the chain.
            if ((this.active = this.queue.poll()) != null)
                THREAD_POOL_EXECUTOR.execute(this.active);
        }
    }

    /**
     * A Handler bound to the looper of the thread that creates it, handling result and progress
     * messages but not pre-execute messages.
     */
    static class InternalHandler extends Handler{

        private InternalHandler(){
        }

        public void handleMessage(Message msg){
            TaskMessage taskMessage = (TaskMessage) msg.obj;
            switch (msg.what)
            {
                case MESSAGE_POST_RESULT:
                    taskMessage.task.finish(taskMessage.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    taskMessage.task.onProgressUpdate(taskMessage.data);
                    break;
            }
        }
    }
}
