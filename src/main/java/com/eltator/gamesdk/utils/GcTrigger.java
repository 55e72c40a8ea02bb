/*
 * Defines a GC hook, with a DEFAULT that requests garbage collection, waits 100 ms so references
 * can be enqueued, then runs finalization. Any Throwable is swallowed, and the 100 ms sleep makes
 * it suitable only for worker threads.
 */
package com.eltator.gamesdk.utils;

import android.support.annotation.WorkerThread;

/**
 * Dude, I trigger GC
 */
public interface GcTrigger {

    GcTrigger DEFAULT = new GcTrigger() {
        @Override
        public void runGc() {
            enqueueReferences();
        }

        @WorkerThread
        @SuppressWarnings("ThrowableNotThrown")
        private void enqueueReferences() {
            try {
                Runtime.getRuntime().gc();
                Thread.sleep(100);
                System.runFinalization();
            } catch (Throwable e) {
                //ignore
            }

        }
    };

    void runGc();
}
