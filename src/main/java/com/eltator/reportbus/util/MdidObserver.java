/*
 * Gets the device identifiers OAID, VAID and AAID from the MDID SDK on its own handler thread and
 * passes them to an IMdidObserver, or passes empty strings when they cannot be had. After start(),
 * onLooperPrepared creates the handler and posts a search message. That message starts a 100 ms
 * tick and calls the SDK, whose answer comes through OnSupport. The first OnSupport clears the
 * handler and quits the thread. If no answer comes within about two seconds, the tick calls
 * OnSupport itself with no supplier.
 */
package com.eltator.reportbus.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.eltator.reportbus.async.observer.IMdidObserver;

public class MdidObserver extends HandlerThread implements IIdentifierListener {

    private  final long TIME_LIMIT= 2*1000; // 总时长限制
    private  final int MSG_TIME_COUNT = 0x100;//计时消息
    private  final int MSG_MDID_SEARCH = 0x101;//SDK设备号调用消息
    /**
     * Time counted so far; it grows by TIME_COUNT_UNIT per tick and is compared with TIME_LIMIT.
     */
    private long TIME_COUNT = 0; // 计时总时长
    private long TIME_COUNT_UNIT = 100; // 计时单位时长 默认 100ms
    private IMdidObserver mdidObserver;
    private long startTime=0;
    private Context context;
    private Handler handler;


    public MdidObserver(Context context,IMdidObserver observer) {
        super("MDID_THREAD");
        this.context = context;
        mdidObserver = observer;
    }

    /**
     * Runs on the new thread, so the handler is bound to this thread's looper and every message
     * below is handled there one at a time.
     */
    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        Log.d("reportbus", "MdidObserver thread onLooperPrepared");
        if(handler == null){
            handler = new Handler(getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what){
                        case MSG_MDID_SEARCH:
                            // The first tick is queued before the SDK call, so the limit counts
                            // from the start of the search.
                            MdidObserver.this.sendMessage(MSG_TIME_COUNT,TIME_COUNT_UNIT);
                            getDeviceIds();
                            break;
                        case MSG_TIME_COUNT:
                            TIME_COUNT +=TIME_COUNT_UNIT;
                            // With 100 ms ticks and a 2000 ms limit, the 20th tick reaches 2000
                            // and queues another. The 21st tick reaches 2100 and ends the wait.
                            if (TIME_COUNT > TIME_LIMIT){
                                //超时处理
                                OnSupport(true, null);
                            }else {
                                MdidObserver.this.sendMessage(MSG_TIME_COUNT,TIME_COUNT_UNIT);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            sendMessage(MSG_MDID_SEARCH,0);
        }
    }

    private void sendMessage(int what,long delayMillis){
        // Once removeMessages has nulled the handler this does nothing, which is what stops
        // further ticks.
        if(handler!=null){
            handler.sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    @SuppressLint("NewApi")
    private void removeMessages(){
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;

            quit();
            Log.d("reportbus", "MdidObserver thread quit");
        }
    }

    public void getDeviceIds() {
        Log.d("reportbus", "MdidObserver getDeviceIds");
        int result;
        startTime = System.currentTimeMillis();
        // From Android P the SDK starts through MdidSdkHelper, and below P through a direct
        // MdidSdk instance; both register this object as the listener.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            result = CallFromReflect(context);
        } else {
            result = DirectCall(context);
        }
        long endTime = System.currentTimeMillis();
        long searchOffet = endTime - startTime;
        Log.d("reportbus", "MdidObserver return value: " + String.valueOf(result) + ", init offset :" + searchOffet);
        // SDK 初始化错误码：不支持或配置加载失败
        if (result == 1008612
                || result == 1008613
                || result == 1008611
                || result == 1008615) {
            // These codes end the search at once with empty identifiers. Any other result waits
            // for OnSupport or the timeout.
            OnSupport(false, null);
            return;
        }
    }

    /**
     *  反射调用接口
     */
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    /**
     *  直接调用接口
     */
    private int DirectCall(Context cxt) {
        MdidSdk sdk = new MdidSdk();
        return sdk.InitSdk(cxt, this);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        removeMessages();
        // A timeout passes isSupport true but no supplier, so it takes the else branch like an
        // unsupported device.
        if (isSupport && _supplier != null){
            String oaid = _supplier.getOAID();
            String vaid = _supplier.getVAID();
            String aaid = _supplier.getAAID();
            StringBuilder builder = new StringBuilder();
            builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
            builder.append("p1: ").append(oaid).append("\n");
            builder.append("p2: ").append(vaid).append("\n");
            builder.append("p3: ").append(aaid).append("\n");

            String idstext = builder.toString();
            Logger.d("MdidObserver idstext value: "+idstext);
            if (mdidObserver !=null) {
                mdidObserver.MdidValid(oaid, vaid, aaid);
                long nowTime = System.currentTimeMillis();
                long SearchOffet = nowTime - startTime;
                Log.d("reportbus", "MdidObserver search offset: " + SearchOffet);
            }
        }else {
            if (mdidObserver !=null) {
                mdidObserver.MdidValid("","","");
                // Cleared after the empty answer, so a supplier that arrives after the timeout
                // reaches no observer.
                mdidObserver=null;
            }
        }
    }
}
