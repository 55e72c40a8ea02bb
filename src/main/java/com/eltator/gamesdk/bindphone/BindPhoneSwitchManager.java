/*
 * After login, asks the server whether to prompt the user to bind a phone, and opens the binding
 * dialog when the reply has show == 1. The request sends the session's uname and the current
 * user's token, so the method does nothing without an activity, a user or a session. Request
 * failures are only logged.
 */
package com.eltator.gamesdk.bindphone;

import android.app.Activity;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.dialog.TwBindingPhoneDialog;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.LogUtil;

/**
 * 询问服务器是否该弹绑定手机框
 */
public class BindPhoneSwitchManager {

    private static final BindPhoneSwitchManager DEFAULT = new BindPhoneSwitchManager();

    public static BindPhoneSwitchManager getDefault() {
        return DEFAULT;
    }

    public void initBindPhoneSwitch(final Activity activity, int type) {
        if (activity == null || TWSDK.getInstance().getUser() == null || TwBaseInfo.gSessionObj == null) {
            return;
        }
        TwHttpUtils.getInstance().postBASE_URL().addDo("bind_phone_switch")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
                .addParams("type", String.valueOf(type))
                .build()
                .execute(new Callback<SwitchBean>(SwitchBean.class) {
                    @Override
                    protected void onNext(SwitchBean t) {
                        // The reply can arrive after the activity has closed, hence the
                        // isFinishing check. The tag lookup stops repeated calls from stacking a
                        // second dialog.
                        if (t.show == 1 && !activity.isFinishing()
                                && activity.getFragmentManager().findFragmentByTag("twBindingPhoneDialog") == null) {
                            new TwBindingPhoneDialog().show(activity.getFragmentManager(), "twBindingPhoneDialog");
                        }
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        LogUtil.e("bind_phone_switch: " + ret + " " + msg);
                    }
                });
    }

    /**
     * show is read from the reply; a missing field stays 0, and any value other than 1 shows
     * nothing.
     */
    public static class SwitchBean extends BaseData {
        int show;
    }
}
