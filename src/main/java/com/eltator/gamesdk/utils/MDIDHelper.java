/*
 * Fetches the OAID, VAID and AAID device identifiers through MdidSdkHelper on a dedicated
 * HandlerThread and delivers them to MDIDCallBack within a roughly two-second limit. The caller
 * constructs the helper and starts the thread. Once the looper is ready, a search message starts a
 * 100 ms tick timer and calls InitSdk, whose listener is this class. The first call to OnSupport,
 * from the SDK, from an init failure or from the timeout, removes pending messages, clears the
 * handler and quits the thread. Failure or timeout delivers empty strings.
 */
package com.eltator.gamesdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @Describe 获取MDID设备ID
 */
public class MDIDHelper extends HandlerThread implements IIdentifierListener {

    /**
     * Created once in onLooperPrepared and set to null by removeMessages. After that, sendMessage
     * does nothing, so no tick can fire again.
     */
    private Handler handler;
    private MDIDCallBack mdidCallBack;
    private Context context;
    private final long TIME_LIMIT = 2000L;//超时时间
    private long TIME_COUNT = 0L;
    /**
     * With a 100 ms unit and a 2000 ms limit, the timeout fires on the 21st tick, when TIME_COUNT
     * reaches 2100.
     */
    private long TIME_COUNT_UNIT = 100L;//计时单位
    private long startTime = 0;


    @Retention(RetentionPolicy.CLASS)
    public @interface RenderMDIDMSG {
        int MSG_TIME_COUNT = 0x100;
        int MSG_MDID_SEARCH = 0x101;
    }

    public MDIDHelper(Context context, MDIDCallBack mdidCallBack) {
        super("MDID_THREAD");
        this.context = context;
        this.mdidCallBack = mdidCallBack;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        Log.d("eltator", "MDIDHelper thread onLooperPrepared");
        if (null == handler) {
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case RenderMDIDMSG.MSG_TIME_COUNT:
                            TIME_COUNT += TIME_COUNT_UNIT;
                            if (TIME_COUNT > TIME_LIMIT) {
                                //处理超时
                                OnSupport(true, null);
                            } else {
                                // Each tick schedules only the next one, so the timer runs until
                                // OnSupport clears the handler.
                                MDIDHelper.this.sendMessage(RenderMDIDMSG.MSG_TIME_COUNT, TIME_COUNT_UNIT);
                            }
                            break;
                        case RenderMDIDMSG.MSG_MDID_SEARCH:
                            //开始计时，轮询间隔100
                            MDIDHelper.this.sendMessage(RenderMDIDMSG.MSG_TIME_COUNT, TIME_COUNT_UNIT);
                            getDeviceIds(context);
                            break;
                    }
                }
            };
            // An immediate search message moves the SDK call onto this thread instead of the
            // caller's.
            sendMessage(RenderMDIDMSG.MSG_MDID_SEARCH, 0L);
        }
    }

    private void sendMessage(@RenderMDIDMSG int what, long delayMillis) {
        if (null != handler) {
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    private void removeMessages() {
        if (null != handler) {
            // Drops pending ticks before the handler is nulled and the looper quits, so a
            // completed search cannot also time out.
            handler.removeCallbacksAndMessages(null);
            handler = null;
            quit();
            Log.d("eltator", "MDIDHelper thread quit");
        }
    }

    public void getDeviceIds(Context context) {
        Log.d("eltator", "MDIDHelper getDeviceIds");
        try {
            this.startTime = System.currentTimeMillis();
            int ret = CallFromReflect(context);
            long endTime = System.currentTimeMillis();
            long calloffset = endTime - startTime;
            Log.d("eltator", "MDIDHelper return value: " + String.valueOf(ret) + ", init offset :" + calloffset);

            // MDID sdk 初始化失败的返回码
            if (ret == 1008612 || ret == 1008613 || ret == 1008611
                    || ret == 1008615
            ) {
                OnSupport(false, null);
            }

        } catch (Throwable th) {
            th.printStackTrace();
            // Any Throwable from the SDK, including linkage errors, is reported as unsupported, so
            // the callback still gets empty values.
            OnSupport(false, null);
        }
    }

    /**
     * 直接调用
     *
     * @param cxt
     */
    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    /**
     * 反射调用
     *
     * @param cxt
     */
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    /**
     * 获取设备ID的回调接口
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        // Runs first on every path, so whichever result arrives first stops the timer and the
        // thread.
        removeMessages();
        if (!isSupport || null == _supplier) {
            if (mdidCallBack != null) {
                // Empty strings mean no identifiers. The callback is then cleared so this empty
                // result is delivered at most once.
                mdidCallBack.MDIDValid("", "", "");
                mdidCallBack = null;
            }
            return;
        }
        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();
        StringBuilder builder = new StringBuilder();
        builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
        builder.append("p1: ").append(oaid).append("\n");
        builder.append("p2: ").append(vaid).append("\n");
        builder.append("p3: ").append(aaid).append("\n");
        String idstext = builder.toString();
        Log.d("eltator", "MDIDHelper idstext value: " + idstext);

        if (mdidCallBack != null) {
            // The real identifiers go to the callback. The search time is measured from startTime,
            // which getDeviceIds sets just before InitSdk.
            mdidCallBack.MDIDValid(oaid, vaid, aaid);
            long endTime = System.currentTimeMillis();
            long offset = endTime - startTime;
            Log.d("eltator", "MDIDHelper search offset: " + offset);
        }
    }

    public static class Pre {

        public static void InitEntry(Context cxt) {
            try {
                // Any Throwable from JLibrary.InitEntry is printed and swallowed, so the caller
                // never sees it fail.
                JLibrary.InitEntry(cxt);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }


    public interface MDIDCallBack {
        void MDIDValid(String oaid, String vaid, String aaid);
    }
}
