/*
 * Shows a full-screen, transparent popup with a "logging in" message for the saved account name
 * and a button to switch accounts. Callers build it with an Activity, set a TwSwiAccountCallBack,
 * then call showPop(). showPop() starts a one-second Timer whose ticks are passed to a main-thread
 * Handler that counts duration down. When duration drops below zero the popup stops the timer,
 * dismisses itself and calls timeOutLogin(). Tapping the button stops the timer instead, calls
 * swiAccount() and dismisses, so only one of the two callbacks fires per showing.
 */
package com.eltator.gamesdk.popwindows;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eltator.gamesdk.dialog.callback.TwSwiAccountCallBack;
import com.eltator.gamesdk.utils.DisplayUtil;
import com.eltator.gamesdk.utils.TwUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 切换账号登录中弹框
 */
public class TwSwiAccountLoadingPop extends PopupWindow implements View.OnClickListener {

    private View mFloatLayout;
    private Activity context;
    /**
     * Task and timer are kept so stopTimer() can cancel them from either the timeout path or the
     * click path.
     */
    private TimerTask mTask;
    private Timer mTimer;
    private Button eltator_btn_swi_account;
    private TextView eltator_tv_loading_text;
    /**
     * Filled from the stored "eltator_account" string in initView() and shown in the loading text.
     */
    private String name = "";
    private TwSwiAccountCallBack twSwiAccountCallBack;
    /**
     * Milliseconds left before timeout, reduced by 1000 on each tick.
     */
    private long duration = 2000;
    private boolean isShowing = true;

    /**
     * Set this before showPop() so the timeout and switch events have a receiver; with no callback
     * both events are silently dropped.
     */
    public void setTwSwiAccountCallBack(TwSwiAccountCallBack twSwiAccountCallBack) {
        this.twSwiAccountCallBack = twSwiAccountCallBack;
    }

    /**
     * TimerTask.run() executes on the Timer's own thread, so ticks are posted to the main looper
     * to make dismissing the window safe. With delay 0 and period 1000, duration goes 2000→1000 at
     * 0 s, →0 at 1 s and →-1000 at 2 s, which triggers the timeout about two seconds after
     * showing.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            duration -= 1000;
            Log.i("startTimer", "startTimer" + duration);
            if (duration < 0) {
                // Stopping first keeps further ticks from calling timeOutLogin() again.
                stopTimer();
                if (context != null) {
                    if (isShowing()) {
                        dismiss();
                    }
                }
                if (twSwiAccountCallBack != null) {
                    twSwiAccountCallBack.timeOutLogin();
                }
            }
        }

    };

    /**
     * Nulls both fields after cancelling, so a second call, such as a click after a timeout, does
     * nothing.
     */
    private void stopTimer() {
        try {
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("eltator", "stopTimer:" + e.getMessage());
        }
    }

    public TwSwiAccountLoadingPop(Activity context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Layout and view ids come from TwUtils.addRInfo with a resource type and a name. The window
     * is non-focusable, ignores outside touches and fills the screen with a transparent
     * background.
     */
    private void initView() {
        mFloatLayout = LayoutInflater.from(context).inflate(TwUtils.addRInfo("layout", "eltator_pop_swiaccountloading"), null, false);
        name = TwUtils.getStringKeyForValue(context, "eltator_account");
        eltator_btn_swi_account = mFloatLayout.findViewById(TwUtils.addRInfo("id", "eltator_btn_swi_account"));
        eltator_btn_swi_account.setVisibility(View.VISIBLE);
        eltator_btn_swi_account.setOnClickListener(this);
        eltator_tv_loading_text = mFloatLayout.findViewById(TwUtils.addRInfo("id", "eltator_tv_loading_text"));
        eltator_tv_loading_text.setText("亲爱的" + name + "，登陆中");
        this.setFocusable(false);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setContentView(mFloatLayout);
        this.setOutsideTouchable(false);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showPop() {
        // Guards against showing twice, which would start a second timer, and against attaching a
        // window to a finishing Activity.
        if (!isShowing() && !context.isFinishing()) {
            try {
                // An exception from showAtLocation is only printed, and the timer is still
                // started, so the timeout callback can fire even if nothing was shown.
                showAtLocation(mFloatLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DisplayUtil.dip2px(context, 10));
            } catch (Exception e) {
                e.printStackTrace();
            }
            startTimer();
        }
    }

    public void startTimer() {
        mTimer = new Timer();
        mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };
        mTimer.schedule(mTask, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        // The timer is stopped before the callback so a pending tick cannot report a timeout after
        // the user has chosen to switch.
        stopTimer();
        if (twSwiAccountCallBack != null) {
            twSwiAccountCallBack.swiAccount();
        }
        this.dismiss();
    }

}
