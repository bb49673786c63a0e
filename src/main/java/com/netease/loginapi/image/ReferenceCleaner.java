/*
 * Runs one background thread that blocks on a ReferenceQueue and hands each reference enqueued
 * there to onRefRemoved, which subclasses implement. References reach it only if they were created
 * with getReferenceQueue(). start must be called once to begin draining. stop interrupts the
 * thread, which ends the loop through the InterruptedException catch.
 */
package com.netease.loginapi.image;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;

/**
 * 引用清除器
 * 
 * */
public abstract class ReferenceCleaner<T> {
    private ReferenceQueue<T> mQueue;
    private Thread mCleanThread = new Thread(new Runnable() {

        @Override
        public void run() {
            try {
                Reference<? extends T> ref = null;
                // remove() without a timeout blocks until a reference arrives, so the loop ends
                // only when the thread is interrupted.
                while ((ref = mQueue.remove()) != null) {
                    onRefRemoved(ref);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    });

    public ReferenceCleaner(ReferenceQueue<T> queue) {
        mQueue = queue;
    }

    public void start() {
        mCleanThread.start();
    }

    public void stop() {
        mCleanThread.interrupt();
    }

    public ReferenceQueue<T> getReferenceQueue() {
        return mQueue;
    }

    /**
     * 回收引用回调
     */
    public abstract void onRefRemoved(Reference<? extends T> ref);

}
