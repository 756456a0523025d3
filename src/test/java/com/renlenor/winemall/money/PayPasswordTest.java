/*
 * Tests setting, resetting and changing the pay password from settings, together with each form's
 * checks. Each test signs in a new user and sets PersonFragment.isSetPayPwd, which decides whether
 * the settings entry opens the set screen directly or shows a sheet. The stored password is then
 * read back from the backend state through payPwd(). fill() types the three fields and waits for
 * the toast the sure button gives.
 */
package com.renlenor.winemall.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.renlenor.winemall.AppTestBase;
import com.renlenor.winemall.R;
import com.renlenor.winemall.ui.activitys.loginAndregist.LoginMainActivity;
import com.renlenor.winemall.ui.activitys.password.ChangePayPswActivity;
import com.renlenor.winemall.ui.activitys.password.ForgetPayPswActivity;
import com.renlenor.winemall.ui.activitys.setting.SettingActivity;
import com.renlenor.winemall.ui.fragments.personfragment.PersonFragment;
import com.youth.xframe.utils.XPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PayPasswordTest extends AppTestBase {

    static String payPwd() {
        // Reads the signed-in user's pay password straight from the backend state, found through
        // the user_id the app stored.
        return backend.Backend.start().state.users.get((String) XPreferencesUtils.get("user_id", "")).payPwd;
    }

    static void setPayPwd(String pwd) throws Exception {
        // "abc123" is the login password of the test users; the server checks it before setting
        // the pay password, as the "abc124" case in the next test shows.
        postSigned("https://app.shop.example/app/buyer/set_pay_pwd.htm", "password", "abc123", "payPwd", pwd);
    }

    private static SettingActivity settings() {
        return open(SettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("user_type", "0"));
    }

    /** Fills the three fields, presses sure and checks the toast it gave. */
    static void fill(Activity screen, String first, String second, String third, String toast) {
        type(screen, R.id.et_old_psw, first);
        type(screen, R.id.et_new_psw, second);
        type(screen, R.id.et_second_psw, third);
        // Clears the previous toast so the wait matches this press's toast.
        ShadowToast.reset();
        click(screen, R.id.sure);
        waitForToast(toast);
    }

    @Test
    public void setPayPasswordFromSettingsWithItsGuards() throws Exception {
        signIn();
        // With the flag "0", the settings entry starts the set screen with type "1" directly; with
        // "1" it shows a sheet instead, as the next tests use.
        PersonFragment.isSetPayPwd = "0";
        click(settings(), R.id.pay_psw);
        Intent next = nextStarted();
        assertEquals("1", next.getStringExtra("type"));
        ForgetPayPswActivity screen = open(ForgetPayPswActivity.class, next);
        assertEquals("设置交易密码", text(screen, R.id.title));
        // Each step fills more of the form, so the checks are met in order: login password, pay
        // password, repeat, match, six digits, then the server's check of the login password.
        fill(screen, "", "", "", "请输入登录密码");
        fill(screen, "abc123", "", "", "请输入交易密码");
        fill(screen, "abc123", "123456", "", "请再次输入交易密码");
        fill(screen, "abc123", "123456", "123457", "两次密码不一致");
        fill(screen, "abc123", "12345", "12345", "请输入6位数交易密码");
        // A wrong login password is caught only by the server, after every local check has passed,
        // and the pay password must stay empty.
        fill(screen, "abc124", "123456", "123456", "登录密码错误");
        assertEquals("", payPwd());
        fill(screen, "abc123", "123456", "123456", "设置支付密码成功");
        assertTrue(screen.isFinishing());
        // Success also sets the static flag.
        assertEquals("1", PersonFragment.isSetPayPwd);
        assertEquals("123456", payPwd());
    }

    @Test
    public void resetForgottenPayPasswordFromTheSheet() throws Exception {
        signIn();
        setPayPwd("123456");
        PersonFragment.isSetPayPwd = "1";
        click(settings(), R.id.pay_psw);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's forget entry starts the same screen with type "2", which changes its title
        // and its success toast.
        sheet.findViewById(R.id.forget).performClick();
        Intent next = nextStarted();
        assertEquals("2", next.getStringExtra("type"));
        ForgetPayPswActivity screen = open(ForgetPayPswActivity.class, next);
        assertEquals("忘记交易密码", text(screen, R.id.title));
        // A reset asks for the login password, not the old pay password.
        fill(screen, "abc123", "654321", "654321", "找回支付密码成功");
        assertTrue(screen.isFinishing());
        assertEquals("654321", payPwd());
    }

    @Test
    public void changePayPasswordWithItsGuards() throws Exception {
        signIn();
        setPayPwd("123456");
        PersonFragment.isSetPayPwd = "1";
        click(settings(), R.id.pay_psw);
        ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
        Activity screen = openNext();
        assertTrue(screen instanceof ChangePayPswActivity);
        fill(screen, "", "", "", "请输入原交易密码");
        fill(screen, "123456", "", "", "请输入新交易密码");
        fill(screen, "123456", "222222", "", "请再次输入新交易密码");
        fill(screen, "123456", "222222", "222223", "两次新密码不一致");
        // A five-digit old password fails the length check before the server compares it; "111111"
        // has six digits and is refused by the server.
        fill(screen, "12345", "222222", "222222", "请输入6位数交易密码");
        fill(screen, "111111", "222222", "222222", "原支付密码错误");
        fill(screen, "123456", "222222", "222222", "修改支付密码成功");
        assertTrue(screen.isFinishing());
        assertEquals("222222", payPwd());
    }

    @Test
    public void lostSessionSendsToLogin() throws Exception {
        signIn();
        // A stale verify value makes the request come back as a lost login, even with correct
        // fields.
        XPreferencesUtils.put("verify", "stale");
        ForgetPayPswActivity screen = open(ForgetPayPswActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgetPayPswActivity.class).putExtra("type", "1"));
        // The lost-login toast takes the place of the success toast, and the stored user is
        // cleared.
        fill(screen, "abc123", "123456", "123456", "请重新登录");
        assertEquals("", XPreferencesUtils.get("user_id", ""));
        assertEquals(LoginMainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
