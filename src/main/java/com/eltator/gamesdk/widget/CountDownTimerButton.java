/*
 * startTimer saves the current label, disables the button and counts down once a second, then
 * restores both the label and the enabled state.
 */
package com.eltator.gamesdk.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 获取验证码按钮：60 秒倒计时，期间不可点
 */
public class CountDownTimerButton extends Button {

    public CountDownTimerButton(Context context) {
        super(context);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimerButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startTimer() {
        final CharSequence text = getText();
        setEnabled(false);
        new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The division rounds up, e.g. 59990 ms shows 60s and 1500 ms shows 2s.
                setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Puts back the label captured before the countdown began.
                setText(text);
                setEnabled(true);
            }
        }.start();
    }
}
