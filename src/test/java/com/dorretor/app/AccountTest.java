/*
 * Drives the account screens through Robolectric against the StubServer's State. Each test creates
 * accounts in State, types into the screens, taps, and then waits for a toast or a started screen.
 * SMS codes are read back from State.codes, keyed by purpose and phone. Password changes are
 * proved twice: by which password logs in afterwards, and by the fields of the State.Account.
 * Accounts persist in State from one test to the next, so every test takes a fresh number from
 * newPhone. Global.getUtoken() holds the session token that the assertions compare with the
 * account's token.
 */
package com.dorretor.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorretor.app.activity.FindJyPassActivity;
import com.dorretor.app.activity.ForGetPassWordActivity;
import com.dorretor.app.activity.LoginActivity;
import com.dorretor.app.activity.MapViewActivity;
import com.dorretor.app.activity.MoblieLoginActivity;
import com.dorretor.app.activity.PersonCenterActivity;
import com.dorretor.app.activity.RegisteredActivity;
import com.dorretor.app.activity.SetJyPassActivity;
import com.dorretor.app.activity.SetUpActivity;
import com.dorretor.app.activity.XGLoginpwActivity;
import com.dorretor.app.activity.XiuGaiJyPassActivity;
import com.ws.app.base.config.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in, SMS log in, register, passwords, settings and log out. */
public class AccountTest extends AppTestBase {

    /**
     * Empty fields are refused before any request, so that toast is read straight after the click
     * without waiting. A wrong password goes to the server and must leave no session behind.
     */
    @Test
    public void loginChecksTheFieldsAndStoresTheSession() {
        State.Account d = driver("pass01");
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.login_tv_login);
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        logIn(a, d.phone, "wrong1", "用户名或密码错误");
        assertEquals("", Global.getUtoken());
        // With no active network the screen must report a connection error instead of logging in,
        // and must not leave its loading dialog open. The network saved here is put back so that
        // the next attempt reaches the server.
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn(a, d.phone, "pass01", "网络连接错误");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);

        EditText pass = a.findViewById(R.id.login_et_passwd);
        // Each tap on the show toggle switches the password field between these two input types,
        // and a second tap brings back the first.
        assertEquals(0x81, pass.getInputType());
        click(a, R.id.lg_ll_shown);
        assertEquals(0x91, pass.getInputType());
        click(a, R.id.lg_ll_shown);
        assertEquals(0x81, pass.getInputType());

        // A successful login stores the account's token and finishes the login screen.
        logIn(a, d.phone, "pass01", "登录成功");
        assertEquals(d.token, Global.getUtoken());
        assertTrue(a.isFinishing());

        // Each link is tried on a fresh login screen. The first screen has already finished, and
        // started() consumes the next started intent of the screen it is given.
        LoginActivity b = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(b, R.id.login_tv_regist);
        started(b, RegisteredActivity.class);
        LoginActivity c = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(c, R.id.login_tv_forgettpass);
        started(c, ForGetPassWordActivity.class);
    }

    @Test
    public void smsLoginNeedsARegisteredPhoneAndTheSentCode() {
        // Replacing the first three digits of a fresh number keeps it unique. This registered
        // account therefore has a 199 number, so the format check must accept it as well as the
        // 139 numbers used elsewhere.
        State.Account d = State.newAccount("199" + newPhone().substring(3), "pass02");
        MoblieLoginActivity a = open("MoblieLoginActivity", MoblieLoginActivity.class);
        click(a, R.id.btn_login);
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_mobile_num, "12345");
        click(a, R.id.btn_login);
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // A fresh number passes the format check but belongs to no account, so the code request
        // below is refused by the server.
        type(a, R.id.et_mobile_num, newPhone());
        click(a, R.id.btn_login);
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        click(a, R.id.tv_huoqu_ma);
        waitForToast("该手机号未注册");

        type(a, R.id.et_mobile_num, d.phone);
        click(a, R.id.tv_huoqu_ma);
        waitForToast("验证码请求成功");
        TextView get = a.findViewById(R.id.tv_huoqu_ma);
        assertFalse(get.isEnabled());
        // Right after a successful request the button is disabled and shows 59 seconds left. Sixty
        // seconds of main-looper time run the countdown out, re-enable the button and restore its
        // label.
        assertEquals("重新获取59秒", get.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(get.isEnabled());
        assertEquals("获取验证码", get.getText().toString());

        // A wrong code is rejected by the server. The right one is read from State.codes under the
        // "zx_login" purpose.
        type(a, R.id.et_mobile_putma, "000000");
        click(a, R.id.btn_login);
        waitForToast("验证码错误");
        type(a, R.id.et_mobile_putma, code("zx_login", d.phone));
        click(a, R.id.btn_login);
        waitForToast("登录成功");
        assertEquals(d.token, Global.getUtoken());
    }

    @Test
    public void registerChecksTheFormAndLogsTheNewDriverIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_tv_regist);
        RegisteredActivity a = next(login, RegisteredActivity.class);
        TextView xieyi = a.findViewById(R.id.regist_xieyi);
        // The agreement text arrives asynchronously, so the test waits for it before tapping it to
        // open the dialog.
        waitUntil(() -> xieyi.getText().toString().equals("注册即表示同意《司机服务协议》"));
        xieyi.performClick();
        TextView agreement = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(agreement.getText().toString().startsWith("司机服务协议："));

        String phone = newPhone();
        TextView submit = a.findViewById(R.id.regist_tv_resist);
        // Submit stays disabled until the phone, both passwords and the code are all filled in.
        // After that the checks run in order: matching passwords first, then the code on the
        // server.
        assertFalse(submit.isEnabled());
        type(a, R.id.login_et_user, phone);
        type(a, R.id.login_et_passwd, "pass03");
        type(a, R.id.login_et_qrpasswd, "pass04");
        assertFalse(submit.isEnabled());
        click(a, R.id.re_tv_huoqu_ma);
        waitForToast("验证码已发送");
        type(a, R.id.et_huoqu_code, "000000");
        assertTrue(submit.isEnabled());
        submit.performClick();
        waitForToast("两次输入的密码不一致");
        type(a, R.id.login_et_qrpasswd, "pass03");
        submit.performClick();
        waitForToast("验证码错误");
        type(a, R.id.et_huoqu_code, code("register", phone));
        submit.performClick();
        waitForToast("注册成功");
        // Registration opens the map screen and stores the new account's token, which the test
        // looks up in State by phone.
        started(a, MapViewActivity.class);
        assertEquals(State.byPhone(phone).token, Global.getUtoken());

        // A second registration with the same phone is refused already at the code request.
        RegisteredActivity again = Robolectric.buildActivity(RegisteredActivity.class).setup().get();
        type(again, R.id.login_et_user, phone);
        click(again, R.id.re_tv_huoqu_ma);
        waitForToast("该手机号已注册");
    }

    /**
     * The client checks run in this order, and each toast is read at once: phone present, phone
     * format, code present, password present. The code "1" only gets past the emptiness check.
     */
    @Test
    public void resetPasswordChecksInOrderAndOnlyTheNewPasswordWorks() {
        State.Account d = driver("pass05");
        ForGetPassWordActivity a = Robolectric.buildActivity(ForGetPassWordActivity.class).setup().get();
        click(a, R.id.find_btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phonenum, "1234");
        click(a, R.id.find_btn_login);
        assertEquals("输入手机格式不正确", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_phonenum, d.phone);
        click(a, R.id.find_btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_yanzhengma, "1");
        click(a, R.id.find_btn_login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // Here the code request and the change both go through the server. Afterwards the old
        // password fails and the new one logs in, on the login screen that the reset screen
        // opened.
        click(a, R.id.tv_getyanzhengma);
        waitForToast("验证码请求成功");
        type(a, R.id.et_yanzhengma, code("findpass", d.phone));
        type(a, R.id.et_new_pwd, "newpw5");
        click(a, R.id.find_btn_login);
        waitForToast("修改成功");
        LoginActivity login = next(a, LoginActivity.class);
        logIn(login, d.phone, "pass05", "用户名或密码错误");
        logIn(login, d.phone, "newpw5", "登录成功");
    }

    @Test
    public void passwordScreensNeedTheCodeAndMatchingPasswords() {
        State.Account d = driver("pass06");
        login(d.phone, "pass06");
        // The login-password screen rejects an empty code before an empty password, both without a
        // request.
        XGLoginpwActivity x = open("XGLoginpwActivity", XGLoginpwActivity.class);
        click(x, R.id.xiugailoginpw_login);
        assertEquals("验证码不能为空！", ShadowToast.getTextOfLatestToast());
        type(x, R.id.xiugailoginpw_yanzhengma, "1");
        click(x, R.id.xiugailoginpw_login);
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        // The confirmation differs from the new password, so after the code is sent the change
        // must be refused.
        changePass(x, new int[]{R.id.xglg_phone, R.id.xiugailoginpw_huoquyzm, R.id.xiugailoginpw_yanzhengma,
                R.id.xiugailoginpw_newpass, R.id.xiugailoginpw_qrpass, R.id.xiugailoginpw_login}, d.phone, "16", "pass07", "pass08");
        // The bound phone is shown masked: 13900000042, for example, appears as 139****0042, built
        // from the prefix and the last four digits.
        assertEquals("当前绑定手机：139****" + d.phone.substring(7), ((TextView) x.findViewById(R.id.xglg_phone)).getText().toString());
        waitForToast("两次输入的密码不一致");
        // Only the confirmation is retyped. The code sent earlier serves for this second submit,
        // after which the screen opens the login screen.
        type(x, R.id.xiugailoginpw_qrpass, "pass07");
        click(x, R.id.xiugailoginpw_login);
        LoginActivity login = next(x, LoginActivity.class);
        logIn(login, d.phone, "pass06", "用户名或密码错误");
        logIn(login, d.phone, "pass07", "登录成功");

        // The set screen's six ids are kept in one array because they are used twice. Each
        // trade-password screen passes its own business id, which selects the code key.
        int[] setIds = {R.id.sjy_phone, R.id.jy_huoquyzm, R.id.jy_yanzhengma, R.id.jy_newpass, R.id.jy_qrpass, R.id.jy_submit};
        SetJyPassActivity set = open("SetJyPassActivity", SetJyPassActivity.class);
        changePass(set, setIds, d.phone, "19", "abcdef", "abcdef");
        // Letters are refused as a trade password. Retyping six digits and resubmitting with the
        // same code succeeds, and the value is recorded on the State account.
        waitForToast("交易密码须为6位数字");
        type(set, R.id.jy_newpass, "246810");
        type(set, R.id.jy_qrpass, "246810");
        click(set, R.id.jy_submit);
        started(set, PersonCenterActivity.class);
        assertEquals("246810", d.tradePass);
        XiuGaiJyPassActivity change = open("XiuGaiJyPassActivity", XiuGaiJyPassActivity.class);
        changePass(change, new int[]{R.id.xgjy_phone, R.id.xgjy_huoquyzm, R.id.xgjy_yanzhengma, R.id.xgjy_newpass,
                R.id.xgjy_qrpass, R.id.xgjy_submit}, d.phone, "18", "135790", "135790");
        // The change and find screens also return to the personal centre and leave the new value
        // in d.tradePass.
        started(change, PersonCenterActivity.class);
        assertEquals("135790", d.tradePass);
        FindJyPassActivity find = open("FindJyPassActivity", FindJyPassActivity.class);
        changePass(find, new int[]{R.id.fsjy_phone, R.id.fjy_huoquyzm, R.id.fjy_yanzhengma, R.id.fjy_newpass,
                R.id.fjy_qrpass, R.id.fjy_submit}, d.phone, "17", "112233", "112233");
        started(find, PersonCenterActivity.class);
        assertEquals("112233", d.tradePass);
        // Once a trade password exists the set screen refuses, and the stored value stays the one
        // last set through the find screen.
        SetJyPassActivity again = open("SetJyPassActivity", SetJyPassActivity.class);
        changePass(again, setIds, d.phone, "19", "999999", "999999");
        waitForToast("交易密码已设置");
        assertEquals("112233", d.tradePass);
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogOutClearsTheUser() {
        State.Account d = driver("pass09");
        login(d.phone, "pass09");
        SetUpActivity s = open("SetUpActivity", SetUpActivity.class);
        // The rows depend on whether the account has a trade password when the screen loads.
        // Without one, a set row is offered, so waiting for it also waits for the list to load.
        waitUntil(() -> row(s, "设置交易密码") != null);
        row(s, "修改登录密码").performClick();
        started(s, XGLoginpwActivity.class);
        row(s, "设置交易密码").performClick();
        started(s, SetJyPassActivity.class);
        row(s, "清除缓存").performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        // Giving the account a trade password in State before opening a new settings screen makes
        // that screen list the change and find rows instead.
        d.tradePass = "666666";
        SetUpActivity t = open("SetUpActivity", SetUpActivity.class);
        waitUntil(() -> row(t, "修改交易密码") != null);
        row(t, "修改交易密码").performClick();
        started(t, XiuGaiJyPassActivity.class);
        row(t, "找回交易密码").performClick();
        started(t, FindJyPassActivity.class);
        TextView logout = t.findViewById(R.id.tuichu_user);
        assertEquals("退出登录", logout.getText().toString());
        // Logging out shows its toast, clears the session token and opens the map screen.
        logout.performClick();
        assertEquals("已经退出登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", Global.getUtoken());
        started(t, MapViewActivity.class);
    }

    @Test
    public void aStaleTokenAsksForANewLoginThatCountsAgain() {
        State.Account d = driver("pass10");
        login(d.phone, "pass10");
        // State.login is called after the app has already logged in. The next authenticated
        // request, made by the settings screen, must get the relogin answer. The app then sets
        // need_relogin in the preferences named "ws_user_" plus the account id, and empties its
        // token.
        State.login(d);
        SetUpActivity s = open("SetUpActivity", SetUpActivity.class);
        waitForToast("请重新登录");
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ws_user_" + d.id, Context.MODE_PRIVATE)
                .getBoolean("need_relogin", false));
        assertEquals("", Global.getUtoken());

        // An SMS login afterwards must work again and store the account's current token.
        MoblieLoginActivity a = open("MoblieLoginActivity", MoblieLoginActivity.class);
        type(a, R.id.et_mobile_num, d.phone);
        click(a, R.id.tv_huoqu_ma);
        waitForToast("验证码请求成功");
        type(a, R.id.et_mobile_putma, code("zx_login", d.phone));
        click(a, R.id.btn_login);
        waitForToast("登录成功");
        assertEquals(d.token, Global.getUtoken());
    }

    /** On a password screen (ids: bound phone, get code, code, password, confirm, submit): requests the code, fills in, submits. */
    private static void changePass(Activity a, int[] ids, String phone, String businessId, String pass, String confirm) {
        TextView bound = a.findViewById(ids[0]);
        // The bound-phone text is loaded by the screen, and its last four digits showing means the
        // screen is ready for input.
        waitUntil(() -> bound.getText().toString().endsWith(phone.substring(7)));
        // Clearing earlier toasts keeps an old 验证码请求成功 toast from ending the next wait at once.
        ShadowToast.reset();
        click(a, ids[1]);
        waitForToast("验证码请求成功");
        // The code is stored under "setting" plus the screen's business id, for example
        // "setting16:" followed by the phone on the login-password screen.
        type(a, ids[2], code("setting" + businessId, phone));
        type(a, ids[3], pass);
        type(a, ids[4], confirm);
        // The submit is clicked, but its outcome is left to the caller, which checks the toast or
        // the screen that opened.
        click(a, ids[5]);
    }

    /**
     * Types the credentials, taps login and waits for the given toast, so the same helper serves
     * both failures and success.
     */
    private static void logIn(Activity a, String phone, String pass, String toast) {
        type(a, R.id.login_et_user, phone);
        type(a, R.id.login_et_passwd, pass);
        click(a, R.id.login_tv_login);
        waitForToast(toast);
    }

    private static State.Account driver(String password) {
        return State.newAccount(newPhone(), password);
    }

    /** A phone number no account holds yet (the stand-in's state lives for the whole JVM). */
    private static String newPhone() {
        // The id from State becomes an eight-digit, zero-padded suffix: id "42" gives 13900000042.
        // Ids must parse as int and stay below 100000000 for the number to keep 11 digits.
        return String.format("139%08d", Integer.parseInt(State.nextId()));
    }

    private static String code(String purpose, String phone) {
        // Codes are keyed "purpose:phone". The lookup gives null when no code was sent for that
        // pair.
        return State.codes.get(purpose + ":" + phone);
    }


    private static void click(Activity a, int id) {
        // Idling after the click runs whatever the handler posted to the main looper. Checks that
        // finish without a network request can therefore be asserted straight away.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** The settings row whose title is title, or null while the list is not loaded. */
    private static View row(Activity a, String title) {
        // Each row is built afresh through the adapter instead of being taken from the visible
        // children, so rows off screen are found too. A click on the returned view must then be
        // handled by listeners the adapter set on it.
        ListView list = list(a.getWindow().getDecorView());
        ListAdapter adapter = list.getAdapter();
        // A missing adapter ends the search with null, which lets callers poll with waitUntil
        // until the list is loaded.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            View t = v.findViewWithTag("title");
            if (t instanceof TextView && ((TextView) t).getText().toString().equals(title)) return v;
        }
        return null;
    }
}
