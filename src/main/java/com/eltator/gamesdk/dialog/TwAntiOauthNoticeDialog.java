/*
 * Anti-addiction notice with a message and one OK button. A static flag makes show a no-op while a
 * dialog is pending or visible, and onDismiss clears that flag.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltator.gamesdk.net.model.AntiOauthContent;
import com.eltator.gamesdk.utils.TwUtils;

/**
 * 防沉迷提示，只能点按钮关闭
 */
public class TwAntiOauthNoticeDialog extends BaseDialogFragment {

    public static boolean isShowing = false;

    public static void show(final Activity activity, AntiOauthContent content, final String msg) {
        // The flag is set before posting to the UI thread, so a second call made before the first
        // dialog appears is already ignored.
        if (isShowing) {
            return;
        }
        isShowing = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TwAntiOauthNoticeDialog dialog = new TwAntiOauthNoticeDialog();
                Bundle args = new Bundle();
                args.putString("msg", msg);
                dialog.setArguments(args);
                // The message travels in the arguments Bundle, so it survives the fragment being
                // recreated.
                dialog.show(activity.getFragmentManager(), "twAntiOauthNoticeDialog");
            }
        });
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_anti_oauth_notice";
    }

    @Override
    public void initView(View view) {
        TextView msg = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_notice_msg"));
        msg.setText(getArguments().getString("msg"));
        view.findViewById(TwUtils.addRInfo("id", "eltator_btn_notice_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // With cancel disabled, back presses and outside taps do nothing; the button's dismiss is
        // the only way out, and it leads to onDismiss resetting the flag.
        setCancelable(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;
    }
}
