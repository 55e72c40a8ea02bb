/*
 * Tests the phone-binding dialog that appears after login. opened logs in and polls until the
 * fragment with the binding tag exists, then keeps it in d so that v can look up child views by
 * resource name. click presses a button and waits until the latest toast equals the expected text,
 * which covers both local input checks and server replies. bindsPhone runs the whole flow of
 * requesting a code, the countdown and binding; checksInputAndLogin goes through each error
 * message.
 */
package com.eltator.gamesdk.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.eltator.SdkTestBase;
import com.eltator.gamesdk.TwAPI;
import com.eltator.gamesdk.utils.TwUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TwBindingPhoneDialogTest extends SdkTestBase {
    TwBindingPhoneDialog d;

    <T> T v(String id) {
        // Unchecked cast: the caller's target type chooses the view class, so a wrong type fails
        // with ClassCastException at the assignment.
        return (T) d.getView().findViewById(TwUtils.addRInfo("id", id));
    }

    void click(String id, String toast) throws Exception {
        ((Button) v(id)).performClick();
        waitFor(() -> toast.equals(getTextOfLatestToast()));
    }

    void opened(String name) throws Exception {
        login(name, "pw");
        // The assignment inside the condition leaves the last lookup in d once it is non-null.
        waitFor(() -> (d = (TwBindingPhoneDialog) activity.getFragmentManager().findFragmentByTag("twBindingPhoneDialog")) != null);
    }

    @Test
    public void bindsPhone() throws Exception {
        opened("alice");
        d.setBindPhoneListern((c, m) -> told.add("bind " + c));
        ((EditText) v("eltator_account_phone")).setText("13800138000");
        // The code is read from whatever is printed to standard output during the request. finally
        // restores System.out even if the expected toast never comes.
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            click("eltator_btn_get_code", "验证码已发送");
        } finally {
            System.setOut(out);
        }
        Button get = v("eltator_btn_get_code");
        assertFalse(get.isEnabled());
        // After a send the button is disabled and shows a 60-second countdown. Idling the looper
        // for 61 seconds lets the countdown end, which enables the button again with its original
        // label.
        assertEquals("60s", get.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(get.isEnabled());
        assertEquals("获取验证码", get.getText().toString());
        // The code is the run of digits that follows a closing parenthesis, a colon and a space in
        // the captured output.
        Matcher m = Pattern.compile("\\): (\\d+)").matcher(sms.toString());
        assertTrue(m.find());
        ((EditText) v("eltator_et_input_code")).setText(m.group(1));
        click("eltator_btn_bind_phone", "手机绑定成功");
        assertEquals("bind 200", told.get(1));
        // the dialog's own re-check (type 4) has been answered when no request thread is left
        waitFor(() -> !d.isAdded() && server.received("/api.php").stream().anyMatch(p -> "4".equals(p.get("type")))
                && Thread.getAllStackTraces().values().stream().noneMatch(s -> Arrays.toString(s).contains("RequestCall")));
        // Runs the pending fragment removal, so the lookup by tag returns null.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("twBindingPhoneDialog"));
    }

    @Test
    public void checksInputAndLogin() throws Exception {
        opened("bob");
        // An empty phone number and then a 10-digit one are both rejected locally, and the button
        // stays enabled because no countdown started.
        click("eltator_btn_get_code", "请输入手机号码");
        ((EditText) v("eltator_account_phone")).setText("1380013800");
        click("eltator_btn_get_code", "手机号码格式错误");
        assertTrue(((Button) v("eltator_btn_get_code")).isEnabled());
        click("eltator_btn_bind_phone", "请输入验证码");
        ((EditText) v("eltator_et_input_code")).setText("000000");
        click("eltator_btn_bind_phone", "验证码错误");
        // After logout, asking for a code is refused with a message to log in again.
        TwAPI.getInstance().logout(activity);
        click("eltator_btn_get_code", "请重新登录后尝试");
    }
}
