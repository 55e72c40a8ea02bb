/*
 * Process-wide holder of the application context, the bus settings and one background thread.
 * RoadWorker owns a Handler on that thread and handles three message kinds: queued Runnables, a
 * repeating batch upload and a repeating heartbeat. All database and network work for the bus
 * therefore runs one message at a time, in queue order.
 */
package com.eltator.reportbus;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.eltator.reportbus.async.observer.IReportObserver;
import com.eltator.reportbus.async.task.OnLineTask;
import com.eltator.reportbus.async.task.PushTask;
import com.eltator.reportbus.util.Logger;

/**
 * 总线状态：应用、配置、工作线程
 */
public class Inspector {

    private static final Inspector INSPECTOR = new Inspector();

    private Context application;
    private BusDriver driver;
    private RoadWorker roadWorker;
    /**
     * Written last in init and volatile, so a thread that sees true also sees the context, driver
     * and worker set before it.
     */
    private volatile boolean isInitialized;

    public static Inspector getInspector() {
        return INSPECTOR;
    }

    /**
     * Each call replaces the settings and creates a new worker thread.
     */
    void init(Context application, BusDriver driver) {
        this.application = application;
        this.driver = driver;
        roadWorker = new RoadWorker();
        isInitialized = true;
    }

    public Context getApplication() {
        return application;
    }

    public BusDriver getDriver() {
        return driver;
    }

    public boolean isIsInitialized() {
        return isInitialized;
    }

    public RoadWorker getRoadWorker() {
        return roadWorker;
    }

    /**
     * 执行 SoleTask / PushTask / OnLineTask 的线程
     */
    public static class RoadWorker extends HandlerThread implements Handler.Callback {
        public static final int MSG_TASK = 257;   // obj 为 Runnable
        public static final int MSG_PUSH = 259;   // 批量上传
        static final int MSG_ONLINE = 260; // 心跳
        private static final long PUSH_DELAY = 30 * 1000;

        private final Handler handler;
        /**
         * Heartbeats started by this worker report to this observer, which only logs the returned
         * text.
         */
        private final IReportObserver heartObserver = new IReportObserver() {
            @Override
            public void onDataArrived(String data) {
                Logger.d("data: " + data);
            }

            @Override
            public void onHeartArrived(String data) {
                Logger.d("heart: " + data);
            }
        };

        /**
         * start must come before getLooper, which waits until the thread's looper is ready.
         */
        RoadWorker() {
            super("REPORT_BUS");
            start();
            handler = new Handler(getLooper(), this);
        }

        /**
         * Sends at once; the message runs on the worker thread after any messages already queued.
         */
        public void deliverMessage(int what, Object obj) {
            handler.obtainMessage(what, obj).sendToTarget();
        }

        /**
         * 没有待执行的批量上传时，PUSH_DELAY 后上传
         */
        void schedulePush() {
            // Only one pending push is kept, so reports close together share one upload, e.g.
            // inserts at 0, 5 and 12 s all go in the push that runs at 30 s.
            if (!handler.hasMessages(MSG_PUSH)) {
                handler.sendEmptyMessageDelayed(MSG_PUSH, PUSH_DELAY);
            }
        }

        public void removePushMessage() {
            handler.removeMessages(MSG_PUSH);
        }

        void removeOnLineMessage() {
            handler.removeMessages(MSG_ONLINE);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PUSH:
                    // 库里还有批量数据时 PUSH_DELAY 后再传；PushTask 取不到数据会移除它
                    removePushMessage();
                    // The pending push was removed just above, so exactly one stays queued, and it
                    // is queued before the upload runs.
                    handler.sendEmptyMessageDelayed(MSG_PUSH, PUSH_DELAY);
                    new PushTask(ReportBus.overloadNumbers, ReportBus.gameParams()).run();
                    break;
                case MSG_ONLINE:
                    // Once skipSession is true the chain stops, because no next heartbeat gets
                    // queued.
                    if (!ReportBus.skipSession) {
                        // The next heartbeat is queued before this one runs, every sessionTime ms
                        // (60000 by default).
                        handler.sendEmptyMessageDelayed(MSG_ONLINE, ReportBus.sessionTime);
                        new OnLineTask(ReportBus.userParams(), heartObserver, ActionParam.Value.getCurrentTime()).run();
                    }
                    break;
                default:
                    // MSG_TASK and any other code run obj on this thread when it is a Runnable;
                    // otherwise the message is dropped.
                    if (msg.obj instanceof Runnable) {
                        ((Runnable) msg.obj).run();
                    }
                    break;
            }
            // Returning true marks the message as handled by this callback.
            return true;
        }
    }
}
