/*
 * Shows a real-name dialog where the player enters a name and an ID number and submits them to the
 * server's setFcm action. On success it marks the session and the shared TwConnectSDK bean as
 * verified, notifies the optional callback, posts an AntiOauthEvent and dismisses. show() is the
 * entry point: it returns early while TwAntiOauthNoticeDialog or another instance is showing, and
 * the static isShowing flag it sets is cleared in onDismiss. initView also fetches getGameCss
 * data, which drives the customer-service link: addQQ launches a chat intent when a kfq value is
 * present, and otherwise contactOnline opens the onkf URL in TwCommonWebActivity.
 */
package com.eltator.gamesdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.connect.TwConnectSDK;
import com.eltator.gamesdk.TwLoginControl;
import com.eltator.gamesdk.activity.TwCommonWebActivity;
import com.eltator.gamesdk.callback.RealNameRegisterCallBack;
import com.eltator.gamesdk.manager.ChannelControlManager;
import com.eltator.gamesdk.net.http.Callback;
import com.eltator.gamesdk.net.http.TwHttpUtils;
import com.eltator.gamesdk.net.model.AuthenticationBean;
import com.eltator.gamesdk.net.model.GetGameCssBean;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.statistics.util.ToastUtils;
import com.eltator.gamesdk.utils.JsonUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.gamesdk.utils.TwUtils;
import com.eltator.gamesdk.widget.CustomEditText;
import com.eltator.logreport.LogReportUtils;
import com.eltator.mobile.eventbus.AntiOauthEvent;
import com.eltator.mobile.eventbus.event.EventBus;

import java.util.List;

/**
 * 防沉迷实名认证
 */
public class TwAuthenticationDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Static guard shared by every instance. It is set by show() and reset in onDismiss, so any
     * show() call made in between returns without doing anything.
     */
    private static boolean isShowing = false;
    /**
     * Optional listener; when it is null, the close, success and failure paths skip the
     * notification.
     */
    private RealNameRegisterCallBack realNameRegisterCallBack;
    private CustomEditText eltator_et_input_id, eltator_et_authentication;
    private ImageView eltator_iv_close_dia;
    private Button eltator_btn_submit;
    private TextView eltator_tv_top_title;

    private TextView eltator_tv_customer_service;
    /**
     * Holds the getGameCss response. It stays null until that request succeeds, and while it is
     * null both addQQ and contactOnline only show an error toast.
     */
    private GetGameCssBean mGetGameCssBean;

    /**
     * Defaults to true. When false, initView hides the close icon, and because
     * setCancelable(false) also blocks back press and outside touch, the user cannot close the
     * dialog.
     */
    private boolean mCloseable = true;
    /**
     * Report action id handed to addViewInflateFinishReport; show() always sets "350".
     */
    private String mAction;

    /**
     * Does nothing for a null or finishing activity, or while either dialog is already up. The
     * fragment work itself is posted to the UI thread.
     */
    public static void show(final Activity activity, final boolean closeable) {
        if (activity == null || activity.isFinishing())
            return;

        if (TwAntiOauthNoticeDialog.isShowing) {
            return;
        }
        if (isShowing) {
            return;
        }

        // The flag is set before posting, so a repeated call that arrives before the fragment
        // appears already returns early.
        isShowing = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentManager fm = activity.getFragmentManager();
                    // An existing fragment under this tag is reused only when it is not currently
                    // added. If it is added, nothing new is shown.
                    if (fm.findFragmentByTag("twAuthenticationDialog") != null) {
                        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("twAuthenticationDialog");
                        if (!dialogFragment.isAdded()) {
                            TwAuthenticationDialog twAuthenticationDialog = (TwAuthenticationDialog) dialogFragment;
                            // Action and closeable must be set before show(), because initView
                            // reads both when the view is built.
                            twAuthenticationDialog.setReportAction("350");
                            twAuthenticationDialog.setCloseable(closeable);
                            twAuthenticationDialog.show(fm, "twAuthenticationDialog");
                        }
                    } else {
                        TwAuthenticationDialog twAuthenticationDialog = new TwAuthenticationDialog();
                        twAuthenticationDialog.setReportAction("350");
                        twAuthenticationDialog.setCloseable(closeable);
                        twAuthenticationDialog.show(fm, "twAuthenticationDialog");
                    }
                } catch (Exception e) {
                    // Any exception from the lookup or show is printed and not rethrown.
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Must be set before the user clicks close or submit, or those notifications are skipped.
     */
    public void setRealNameRegisterCallBack(RealNameRegisterCallBack realNameRegisterCallBack) {
        this.realNameRegisterCallBack = realNameRegisterCallBack;
    }


    @Override
    public String getLayoutId() {
        // Layout is returned as a resource name string rather than an R constant.
        return "eltator_dialog_authentication";
    }

    @Override
    public void initView(View view) {
        // Each view is looked up through TwUtils.addRInfo with the id's name, so the layout must
        // define every name used here.
        eltator_iv_close_dia = (ImageView) view.findViewById(TwUtils.addRInfo("id", "eltator_iv_close_dia"));
        eltator_iv_close_dia.setOnClickListener(this);

        // Reads mCloseable, so setCloseable has to be called before the view is created.
        if (!mCloseable) {
            eltator_iv_close_dia.setVisibility(View.GONE);
        }

        eltator_tv_customer_service = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_customer_service"));
        eltator_tv_customer_service.setOnClickListener(this);
        eltator_et_authentication = (CustomEditText) view.findViewById(TwUtils.addRInfo("id", "eltator_et_authentication"));
        eltator_et_input_id = (CustomEditText) view.findViewById(TwUtils.addRInfo("id", "eltator_et_input_id"));

        eltator_btn_submit = (Button) view.findViewById(TwUtils.addRInfo("id", "eltator_btn_submit"));
        eltator_btn_submit.setOnClickListener(this);

        eltator_tv_top_title = (TextView) view.findViewById(TwUtils.addRInfo("id", "eltator_tv_top_title"));
        // Channels other than "1", "68" and Eltator get the blue title bar and submit button in
        // place of the layout's styling.
        if (!TwBaseInfo.gChannelId.equals("1") && !TwBaseInfo.gChannelId.equals("68") && !ChannelControlManager.isEltator()) {
            // setBackground exists only from API 16, hence the fallback. Either way the background
            // is replaced by a solid color two lines below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                eltator_tv_top_title.setBackground(null);
            } else {
                eltator_tv_top_title.setBackgroundColor(Color.TRANSPARENT);
            }
            eltator_tv_top_title.setBackgroundColor(0xFF3389EC);
            eltator_btn_submit.setBackgroundColor(0xFF3389EC);
        }
        // Sends the inflate report with mAction. If setReportAction was never called, the array
        // holds a single null.
        addViewInflateFinishReport(view, new String[]{mAction});
        setCancelable(false);

        // The customer-service data is requested again each time the view is initialized.
        loadGameCssData();
    }

    //上报事件ID
    public void setReportAction(String action) {
        mAction = action;
    }

    //设置dialog是否可关闭
    public void setCloseable(boolean closeable) {
        mCloseable = closeable;
    }

    private void loadGameCssData() {
        // With no logged-in user, no request is made: mGetGameCssBean stays null and the link
        // stays visible, so tapping it only shows the error toast.
        if (TWSDK.getInstance().getUser() != null) {
            TwHttpUtils.getInstance()
                    .postBASE_URL()
                    .addDo("getGameCss")
                    .addParams("phpsessid", TWSDK.getInstance().getUser().getToken())
                    .addParams("uid", TwBaseInfo.gSessionObj.getUid())
                    .build()
                    .execute(new Callback<GetGameCssBean>(GetGameCssBean.class) {
                        @Override
                        protected void onError(int ret, String msg) {
                            // On a failed fetch the user sees the server message and the link is
                            // hidden.
                            ToastUtils.toastShow(getActivity(), msg);
                            eltator_tv_customer_service.setVisibility(View.GONE);
                        }

                        @Override
                        protected void onNext(GetGameCssBean t) {
                            mGetGameCssBean = t;
                            // The link stays visible only when onkf is non-empty, so a response
                            // that has a kfq value but no onkf still hides it.
                            if (TextUtils.isEmpty(t.getData().getOnkf())) {
                                eltator_tv_customer_service.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * Handles the customer-service tap. With a usable kfq value it launches a chat URL through
     * ACTION_VIEW. Otherwise, or if the launch throws, it falls back to contactOnline.
     */
    private void addQQ() {
        LogReportUtils.getDefault().onIntervalReport("570");
        try {
            if (getActivity() != null && mGetGameCssBean != null && mGetGameCssBean.getData() != null) {
                // An empty kfq or the literal "0" means no chat id, so the web page is used
                // instead.
                if (TextUtils.isEmpty(mGetGameCssBean.getData().getKfq()) || "0".equals(mGetGameCssBean.getData().getKfq())) {
                    contactOnline();
                    return;
                }

                String url = "mqqwpa://im/chat?chat_type=crm&uin=" + mGetGameCssBean.getData().getKfq() + "&version=1&src_type=web&web_src=http:://wpa.b.qq.com";
                Intent qqIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // When no installed app handles the scheme, startActivity throws
                // ActivityNotFoundException, and the catch below redirects to contactOnline.
                startActivity(qqIntent);

                // Resolvers are counted only after the launch, to decide whether the extra report
                // is sent.
                List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(qqIntent, PackageManager.MATCH_ALL);
                if (list != null && list.size() > 0) {
                    //实际跳转QQ
                    LogReportUtils.getDefault().onIntervalReport("580");
                }


            } else {
                // Reached when the activity is gone or the css data has not arrived.
                ToastUtils.toastShow(getActivity(),"数据异常");
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure in the chat path falls through to the web contact page.
            contactOnline();

        }
    }

    /**
     * Opens the onkf URL in TwCommonWebActivity, passing it with the "url" extra along with action
     * "620". If the data is missing, it shows a toast and opens nothing.
     */
    private void contactOnline() {
        LogReportUtils.getDefault().onIntervalReport("610"); //在线联系
        if (mGetGameCssBean == null || mGetGameCssBean.getData() == null || TextUtils.isEmpty(mGetGameCssBean.getData().getOnkf())) {
            ToastUtils.toastShow(getActivity(),"数据异常");
            return;
        }
        String url = mGetGameCssBean.getData().getOnkf();
        mContext.startActivity(new Intent(mContext, TwCommonWebActivity.class).putExtra("url", url).putExtra("action", "620"));
    }

    /**
     * Click targets are matched by view identity against the fields bound in initView.
     */
    @Override
    public void onClick(View view) {
        if (view == eltator_tv_customer_service) {
            addQQ();
        } else if (view == eltator_iv_close_dia) {
            // Closing counts as a cancel: the callback is told before the dialog dismisses.
            if (realNameRegisterCallBack != null) {
                realNameRegisterCallBack.realNameRegisterCancel();
            }
            dismiss();
        } else if (view == eltator_btn_submit) {
            // Fields are checked in order, name first, and each field's hint text doubles as the
            // toast message, so only the first empty field is reported.
            if (TextUtils.isEmpty(eltator_et_authentication.getText())) {
                Toast.makeText(getActivity(), eltator_et_authentication.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(eltator_et_input_id.getText())) {
                Toast.makeText(getActivity(), eltator_et_input_id.getHint(), Toast.LENGTH_SHORT).show();
                return;
            }
            LogReportUtils.getDefault().onIntervalReport("360");

            // Credentials come from the logged-in user when present, else from the session object.
            // If both are null, the request is sent with null uname and phpsessid.
            String userName = null;
            String token = null;
            if (TWSDK.getInstance().getUser() != null) {
                userName = TWSDK.getInstance().getUser().getUsername();
                token = TWSDK.getInstance().getUser().getToken();
            } else if(TwBaseInfo.gSessionObj !=null){
                userName = TwBaseInfo.gSessionObj.getUname();
                token = TwBaseInfo.gSessionObj.getSessionid();
            }

            // A progress dialog is shown during the request, and both inputs are trimmed before
            // sending.
            TwHttpUtils.getInstance().postBASE_URL().addDo("setFcm")
                    .addParams("uname", userName)
                    .isShowprogressDia(true, mContext)
                    .addParams("phpsessid", token)
                    .addParams("idcard", eltator_et_input_id.getText().toString().trim())
                    .addParams("truename", eltator_et_authentication.getText().toString().trim())
                    .build()
                    .execute(new Callback<AuthenticationBean>(AuthenticationBean.class) {
                        @Override
                        protected void onNext(AuthenticationBean t) {
                            // If the session or host activity is gone, the dialog just closes and
                            // none of the success bookkeeping below runs.
                            if (TwBaseInfo.gSessionObj == null || getActivity() == null || getActivity().isFinishing()) {
                                dismiss();
                                return;
                            }

                            // Code 1 is forced onto both the response and the shared TwConnectSDK
                            // bean, whatever the server returned. The age is copied across before
                            // the response is serialized to JSON for setAuthenticationSucc.
                            t.setCode(1);
                            TwConnectSDK.getInstance().getAuthenticationBean().setCode(1);
                            TwConnectSDK.getInstance().getAuthenticationBean().setAge(t.getAge());
                            TwConnectSDK.getInstance().setAuthenticationSucc(1, JsonUtils.toJson(t));

                            // The session is marked with fcm "1" before listeners and the event
                            // bus are told.
                            TwBaseInfo.gSessionObj.setFcm("1");
                            if (realNameRegisterCallBack != null) {
                                realNameRegisterCallBack.realNameRegisterSuccessfully();
                            }
                            EventBus.getDefault().post((new AntiOauthEvent(true)));
                            ToastUtils.toastShow(getActivity(),"认证成功");
                            // Success is persisted under the key uid plus "_FCM"; for example, uid
                            // 1234 stores 1 under "1234_FCM".
                            SPUtils.put(getActivity(), TwBaseInfo.gSessionObj.getUid() + "_FCM", 1);
                            try {
                                // A follow-up tips dialog appears only when playero equals
                                // "dialog". Any failure there is printed and ignored, so the
                                // report and dismiss still run.
                                if ("dialog".equals(t.getPlayero())){
                                    TwLoginControl.getInstance().showDataTipsDialog(getActivity(),t.getData_tips());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            LogReportUtils.getDefault().onReport("SDK_HEARD", null);
                            // Dismiss comes last, after every notification, and triggers onDismiss
                            // to clear isShowing.
                            dismiss();
                        }

                        @Override
                        protected void onError(int ret, String msg) {
                            // On failure the dialog stays open for another attempt, and the
                            // callback hears realNameRegisterFailed.
                            ToastUtils.toastShow(getActivity(),msg);
                            if (realNameRegisterCallBack != null) {
                                realNameRegisterCallBack.realNameRegisterFailed();
                            }
                        }
                    });


        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Every dismiss path, whether close, success or a missing activity, passes through here,
        // re-enabling show().
        isShowing = false;
    }
}
