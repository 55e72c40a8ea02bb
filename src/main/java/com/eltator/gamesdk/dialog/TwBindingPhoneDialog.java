/*
 * Binds a phone number to the logged-in account in two steps. getPhoneCode posts the number to
 * bind_phone_code and starts the countdown on the code button, then bindPhone posts the received
 * code to bind_phone. Both requests need a logged-in TWSDK user; they take uname from
 * TwBaseInfo.gSessionObj and the token from that user. After a successful bind the dialog
 * dismisses, reports 200 through the optional BindPhoneListern and reinitializes
 * BindPhoneSwitchManager with the activity and 4. The dialog ignores back press and outside touch,
 * so it closes through the close icon or a successful bind.
 */
package com.eltator.gamesdk.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.game.sdk.TWSDK;
import com.eltator.gamesdk.bindphone.BindPhoneSwitchManager;
import com.eltator.gamesdk.callback.BindPhoneListern;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.BaseData;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CountDownTimerButton;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.logreport.LogReportUtils;

public class TwBindingPhoneDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional listener, told only about a successful bind. It is never called on error or on
     * close.
     */
    private BindPhoneListern bindPhoneListern;
    private CountDownTimerButton eltator_btn_get_code;
    private CustomEditText eltator_account_phone, eltator_et_input_code;
    private ImageView eltator_iv_close_dia;
    private Button eltator_btn_bind_phone;
    private TextView eltator_tv_top_title;

    public void setBindPhoneListern(BindPhoneListern bindPhoneListern) {
        this.bindPhoneListern = bindPhoneListern;
    }

    @Override
    public String getLayoutId() {
        return "eltator_dialog_binding_phone";
    }

    @Override
    public void initView(View view) {

        // Each view is looked up through TwUtils.addRInfo with the id's name, so the layout must
        // define every name used here.
        eltator_iv_close_dia = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);
        eltator_account_phone = (CustomEditText) view.findViewById(TwUtils.addRInfo("id", "eltator_account_phone"));
        eltator_et_input_code = (CustomEditText) view.findViewById(TwUtils.addRInfo("id", "eltator_et_input_code"));

        // The layout's code button must be a CountDownTimerButton, or this cast fails.
        eltator_btn_get_code = (CountDownTimerButton) view.findViewById(TwUtils.addRInfo("id", "eltator_btn_get_code"));
        eltator_btn_get_code.setOnClickListener(this);

        eltator_btn_bind_phone = (Button) view.findViewById(TwUtils.addRInfo("id", "eltator_btn_bind_phone"));
        eltator_btn_bind_phone.setOnClickListener(this);

        eltator_tv_top_title = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Non-"1", non-"68", non-Eltator channels get blue title, bind button and code-button text.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            eltator_tv_top_title.setBackground(null);
            eltator_tv_top_title.setBackgroundColor(0xFF3389EC);
            eltator_btn_bind_phone.setBackgroundColor(0xFF3389EC);
            eltator_btn_get_code.setTextColor(0xFF3389EC);
        }
        // Inflate report uses the fixed action "310", unlike the authentication dialog's settable
        // action.
        addViewInflateFinishReport(view, new String[]{"310"});
        // Back press and outside touch are blocked, leaving the close icon and a successful bind
        // to dismiss it.
        setCancelable(false);
    }

    @Override
    public void onClick(View view) {
        // A code is requested only when the phone field is non-empty, and the field's hint is used
        // as the toast text.
        if (view == eltator_btn_get_code) {
            if (TextUtils.isEmpty(eltator_account_phone.getText())) {
                Toast.makeText(getActivity(), eltator_account_phone.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            LogReportUtils.getDefault().onIntervalReport("320");
            getPhoneCode();


        } else if (view == eltator_btn_bind_phone) {
            // Both fields must be non-empty, checked phone first, so only the first missing
            // field's hint is shown before the request.
            if (TextUtils.isEmpty(eltator_account_phone.getText())) {
                Toast.makeText(getActivity(), eltator_account_phone.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(eltator_et_input_code.getText())) {
                Toast.makeText(getActivity(), eltator_et_input_code.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            LogReportUtils.getDefault().onIntervalReport("330");

            bindPhone();

        } else if (view == eltator_iv_close_dia) {
            dismiss();
        }
    }


    private void bindPhone() {
        // Without a logged-in user no request is sent, and the toast asks the player to log in
        // again.
        if (TWSDK.getInstance().getUser() == null) {
            ToastUtils.toastShow(getActivity(), "请重新登录后尝试");
            return;
        }
        // A progress dialog with its own message is shown while the code and token are posted. The
        // code is trimmed first.
        TwHttpUtils.getInstance().postBASE_URL().addDo("bind_phone")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .isShowprogressDia(true, mContext, "正在绑定手机...")
                .addParams("code", eltator_et_input_code.getText().toString().trim())
                .addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData t) {
                        ToastUtils.toastShow(getActivity(), "手机绑定成功");
                        // The dialog is dismissed before the listener gets code 200 and the
                        // success message.
                        dismiss();
                        if (bindPhoneListern != null) {
                            bindPhoneListern.bindPhone(200, "手机绑定成功");
                        }
                        // After binding, BindPhoneSwitchManager is reinitialized with the activity
                        // and 4.
                        BindPhoneSwitchManager.getDefault().initBindPhoneSwitch(getActivity(), 4);
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        // Errors are only toasted, leaving the dialog open so the user can retry.
                        ToastUtils.toastShow(getActivity(),msg);
                    }
                });
    }


    private void getPhoneCode() {
        // Same login precondition as bindPhone: with no user, no code request is made.
        if (TWSDK.getInstance().getUser() == null) {
            ToastUtils.toastShow(getActivity(), "请重新登录后尝试");
            return;
        }
        TwHttpUtils.getInstance().postBASE_URL().addDo("bind_phone_code")
                .addParams("uname", TwBaseInfo.gSessionObj.getUname())
                .isShowprogressDia(true, mContext, "正在获取验证码...")
                .addParams("phone", eltator_account_phone.getText().toString().trim())
                .addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
                .build()
                .execute(new Callback<BaseData>(BaseData.class) {
                    @Override
                    protected void onNext(BaseData t) {
                        ToastUtils.toastShow(getActivity(), "验证码已发送");
                        // The countdown starts only after the server accepts the request. On error
                        // the button is left as it was.
                        eltator_btn_get_code.startTimer();
                    }

                    @Override
                    protected void onError(int ret, String msg) {
                        ToastUtils.toastShow(getActivity(),msg);
                    }
                });
    }
}
