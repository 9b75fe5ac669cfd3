/*
 * Robolectric tests of signing in, resetting a password and signing up. They fill fields and tap
 * buttons through the AccountTestBase helpers (type, click, clickToast, steps, open), then compare
 * the outcome in three places: the server's account record (field, account, code), the Global
 * session fields and the stored preferences. Server answers are asynchronous, so tests wait for
 * the screen to finish or for the expected toast. The SMS screens are kept in smsScreens and
 * destroyed after each test, because their handlers are static and would otherwise outlive the
 * test.
 */
package com.selnotor;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.selnotor.base.BaseActivity;
import com.selnotor.login.ForgotPwdActivity;
import com.selnotor.login.LoginActivity;
import com.selnotor.login.NewLoginActivity;
import com.selnotor.register.CheckMobileFragment;
import com.selnotor.register.RegisterActivity;
import com.selnotor.register.ResetPasswordByMobileActivity;
import com.selnotor.register.SetPasswordFragment;
import com.selnotor.utils.Global;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.smssdk.SMSSDK;

import static org.junit.Assert.*;

/** Log in (each result code), forgotten password by server code, the other login, SMS sign-up and reset. */
public class LoginTest extends AccountTestBase {

    /**
     * The answer comes back asynchronously, so callers wait for the screen to finish or for a
     * toast.
     */
    private static void submit(LoginActivity login, String mobile, String password) {
        type(login, R.id.et_login_telephone, mobile);
        type(login, R.id.et_login_pwd, password);
        click(login.findViewById(R.id.btn_do_login));
    }

    /**
     * The three preference keys that hold the saved session.
     */
    private static void assertStored(String username, String password, String token) {
        assertEquals(username, prefs().getString("username", null));
        assertEquals(password, prefs().getString("password", null));
        assertEquals(token, prefs().getString("token", null));
    }

    @Test
    public void loginFromTheMyTabStoresTheSessionAndUnlocksTheTabs() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // tapTab returns the intent started by tapping "我的" while logged out, which is the login
        // screen; open builds it.
        LoginActivity login = open(LoginActivity.class, tapTab(main.get(), 3));
        submit(login, "13800000001", "123456");
        waitFor("the login", login::isFinishing);

        // The token comes from the server's record of the account. Global and the preferences must
        // both hold that same value.
        String token = field("13800000001", "token");
        assertEquals("13800000001", Global.username);
        assertEquals("123456", Global.password);
        assertEquals(token, Global.SELNOTOR_TOKEN);
        assertStored("13800000001", "123456", token);
        assertEquals("张建国", Global.familyData.getFamilyName());

        // back on MainActivity "我的" opens without a login and shows the user
        main.pause().resume();
        assertNull(tapTab(main.get(), 3));
        waitFor("the header", () -> "张建国".equals(text(main.get(), R.id.nickname)));
    }

    @Test
    public void loginCodesMinusOneOneAndTwoAndTheEmptyPhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An empty phone number only raises a toast, before anything is sent.
        clickToast(login.findViewById(R.id.btn_do_login), str(R.string.please_input_telphone_or_idcard));

        // -1: what was stored is cleared, the screen stays
        prefs().edit().putString("username", "13800000001").putString("password", "123456").putString("token", "t").commit();
        Global.username = "13800000001";
        Global.password = "123456";
        type(login, R.id.et_login_telephone, "13800000001");
        type(login, R.id.et_login_pwd, "654321");
        clickToast(login.findViewById(R.id.btn_do_login), str(R.string.login_verify_failed));
        // Null fields would join as "null", so an empty result proves all three are empty strings.
        assertEquals("", Global.username + Global.password + Global.SELNOTOR_TOKEN);
        assertStored("", "", "");
        assertFalse(login.isFinishing());

        // 1 applying -> the waiting page; 2 approved -> the page to set the first password
        String[][] cases = {{"13800000002", "true"}, {"13800000003", "false"}};
        // Each case is an account number and the flag verifyPage takes: true for the applying
        // account, false for the approved one. Either way the name is kept and the password and
        // token are stored empty.
        for (String[] c : cases) {
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            submit(login, c[0], "x");
            waitFor("the answer for " + c[0], login::isFinishing);
            verifyPage(c[0], Boolean.parseBoolean(c[1]));
            assertEquals(c[0], Global.username);
            assertEquals("", Global.password);
            assertStored(c[0], "", "");
        }
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeTheServerSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_forget_password));
        ForgotPwdActivity f = open(ForgotPwdActivity.class, nextStarted());
        type(f, R.id.et_mobile, "13800000001");
        TextView get = (TextView) f.findViewById(R.id.btn_get_verify_code);
        clickToast(get, str(R.string.toast_get_verify_code_succ));
        assertFalse(get.isClickable());
        idleFor(1000);
        // The countdown starts at 60 seconds, so one second of looper time shows "(59 s)" while
        // the button stays unclickable.
        assertEquals(str(R.string.request_code_again) + "(59 s)", get.getText().toString());

        type(f, R.id.et_password, "abc123");
        type(f, R.id.et_sure_password, "abc123");
        type(f, R.id.et_verify_code, code("13800000001"));
        List<String> urls = new ArrayList<>();
        // Every finished request on the activity's queue records its URL. The reset must appear
        // among them, and the new password must not appear in any URL.
        BaseActivity.getDefaultQueue(f).addRequestFinishedListener(request -> urls.add(request.getUrl()));
        clickToast(f.findViewById(R.id.btn_reset_pwd), str(R.string.toast_reset_pwd_successful));
        assertTrue(f.isFinishing());
        assertEquals("abc123", field("13800000001", "password"));
        assertTrue(urls.toString(), urls.toString().contains("ResetPassword") && !urls.toString().contains("abc123"));
    }

    @Test
    public void forgottenPasswordChecksFieldsInOrderAndRefusesWrongOrExpiredCodes() throws Exception {
        ForgotPwdActivity f = Robolectric.buildActivity(ForgotPwdActivity.class).setup().get();
        View reset = f.findViewById(R.id.btn_reset_pwd);
        clickToast(f.findViewById(R.id.btn_get_verify_code), str(R.string.please_input_telphone));
        // Each row sets one field, taps reset and expects that toast. This pins the order of the
        // checks: mobile empty, then its format, password, confirmation, match and code.
        steps(f, reset, new Object[][]{
                {R.id.et_mobile, "", R.string.please_input_telphone},
                {R.id.et_mobile, "12345", R.string.phone_number_format_error},
                {R.id.et_mobile, "13800000001", R.string.toast_input_pwd},
                {R.id.et_password, "abc123", R.string.toast_input_pwd_confirm},
                {R.id.et_sure_password, "abc124", R.string.toast_input_same_pwd},
                {R.id.et_sure_password, "abc123", R.string.toast_input_verify_code}});

        clickToast(f.findViewById(R.id.btn_get_verify_code), str(R.string.toast_get_verify_code_succ));
        String code = code("13800000001");
        // A wrong code is refused and clears the code field.
        steps(f, reset, new Object[][]{{R.id.et_verify_code, wrong(code), R.string.toast_invalid_verify_code}});
        assertEquals("", text(f, R.id.et_verify_code));
        // A null toast only changes the field. The right code for an unknown number then fails
        // with the reset error.
        steps(f, reset, new Object[][]{{R.id.et_mobile, "13900000000", null}, // no such account
                {R.id.et_verify_code, code, R.string.toast_reset_pwd_exception}});

        // Setting the code's lifetime to zero, then sleeping 5 ms, makes the issued code expire.
        // The reset is refused and the old password stays.
        admin("/admin/codeTtl", "seconds", "0");
        Thread.sleep(5);
        type(f, R.id.et_mobile, "13800000001");
        clickToast(reset, str(R.string.toast_verify_code_expired));
        assertEquals("", text(f, R.id.et_verify_code));
        assertEquals("123456", field("13800000001", "password"));
        assertFalse(f.isFinishing());
    }

    @Test
    public void otherLoginChecksItsFieldsAndOpensMain() throws Exception {
        NewLoginActivity n = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        click(n.findViewById(R.id.forget_txt));
        assertEquals("reset_password", is(ResetPasswordByMobileActivity.class, nextStarted()).getStringExtra("type"));
        click(n.findViewById(R.id.register_txt));
        is(RegisterActivity.class, nextStarted());

        View go = n.findViewById(R.id.login_btn);
        // The order of the checks: username, then password, then the server's refusal of a wrong
        // password.
        steps(n, go, new Object[][]{{R.id.username_txt, "", "用户名不能为空"},
                {R.id.username_txt, "13800000004", "密码不能为空"}, {R.id.password_txt, "123456", "账号或密码错误"}});
        assertFalse(n.isFinishing());

        type(n, R.id.password_txt, "654321");
        click(go);
        // With the right password the screen finishes and starts MainActivity, and the session is
        // saved as with the main login.
        waitFor("the login", n::isFinishing);
        is(MainActivity.class, nextStarted());
        assertEquals("13800000004", Global.username);
        assertEquals("654321", Global.password);
        assertEquals("张丽", Global.familyData.getFamilyName());
        assertStored("13800000004", "654321", field("13800000004", "token"));
    }

    @Test
    public void signUpFragmentsRecheckARefusedNumberAndStopListeningOnceGone() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CheckMobileFragment check = new CheckMobileFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, check).commitNow();
        type(host, R.id.tv_mobile, "13800000001");
        // Two rounds with the same number: each tap must ask the server again and get a new
        // refusal dialog.
        for (int i = 0; i < 2; i++) { // the same number again: asked again, refused again
            ShadowAlertDialog.reset();
            click(host.findViewById(R.id.btn_next));
            waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }

        SetPasswordFragment set = new SetPasswordFragment();
        set.setMobile("13900000008");
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, set).commitNow();
        type(host, R.id.password_txt, "abc123");
        type(host, R.id.sure_password_txt, "abc123");
        // The fragment is removed before a code for its number is requested and confirmed
        // elsewhere. If it still reacted, it would create an account for the number.
        host.getSupportFragmentManager().beginTransaction().remove(set).commitNow();
        SMSSDK.initSDK(app(), Global.mob_key, Global.mob_secret);
        SMSSDK.getVerificationCode("86", "13900000008"); // another screen asks and checks a code for the number
        SMSSDK.submitVerificationCode("86", "13900000008", smsCode("13900000008"));
        idleFor(50);
        // Real time for callbacks on other threads. No account may appear for the number
        // afterwards.
        Thread.sleep(1000);
        assertNull(account("13900000008"));
    }

    /**
     * Screens built by sms(), destroyed after each test by destroySmsScreens.
     */
    private final List<ActivityController<?>> smsScreens = new ArrayList<>();

    @After
    public void destroySmsScreens() { // their SMS handlers are static
        for (ActivityController<?> c : smsScreens) c.destroy();
    }

    /** The code that the SMS stand-in last delivered to the number (its outbox file in the app's files). */
    private static String smsCode(String mobile) throws Exception {
        String code = null;
        for (String line : Files.readAllLines(new File(app().getFilesDir(), "sms_outbox.txt").toPath())) {
            // The code is whatever follows the last tab, and the last matching line wins, so the
            // newest code is returned; null if the number has no line.
            if (line.contains(" " + mobile + "\t")) code = line.substring(line.lastIndexOf('\t') + 1);
        }
        return code;
    }

    /** The SMS screen in a mode: the mobile, "get code", then the code (right or wrong) and the password twice. */
    private ResetPasswordByMobileActivity sms(String type, String mobile, boolean rightCode, String password) throws Exception {
        SMSSDK.initSDK(app(), Global.mob_key, Global.mob_secret); // as the launcher does at each start
        ActivityController<ResetPasswordByMobileActivity> c = Robolectric.buildActivity(ResetPasswordByMobileActivity.class,
                new Intent(app(), ResetPasswordByMobileActivity.class).putExtra("type", type)).setup();
        smsScreens.add(c);
        ResetPasswordByMobileActivity r = c.get();
        View get = r.findViewById(R.id.get_verification_btn), go = r.findViewById(R.id.register_btn);
        // Without its first digit the number has ten digits and the get button stays disabled. The
        // full eleven digits enable it.
        type(r, R.id.username_txt, mobile.substring(1));
        assertFalse(get.isEnabled());
        type(r, R.id.username_txt, mobile);
        click(get);
        assertFalse(get.isEnabled()); // counting down
        String code = smsCode(mobile);
        type(r, R.id.verification_code, rightCode ? code : wrong(code));
        type(r, R.id.password_txt, password);
        // The register button becomes enabled only once the confirmation password is typed as
        // well.
        assertFalse(go.isEnabled());
        type(r, R.id.sure_password_txt, password);
        assertTrue(go.isEnabled());
        return r;
    }

    @Test
    public void smsResetRefusesAWrongCodeThenSetsTheNewPasswordAndLogsIn() throws Exception {
        ResetPasswordByMobileActivity r = sms("reset_password", "13800000004", false, "newpw1");
        assertEquals("密码重置", text(r, R.id.title));
        clickToast(r.findViewById(R.id.register_btn), "验证码输入有误");
        // Typing the right code after the refusal is enough; the password fields keep what sms()
        // typed.
        type(r, R.id.verification_code, smsCode("13800000004"));
        click(r.findViewById(R.id.register_btn));
        waitFor("the login with the new password", r::isFinishing);
        is(MainActivity.class, nextStarted());
        assertEquals("newpw1", field("13800000004", "password"));
        assertEquals("13800000004", Global.username);
        assertEquals("newpw1", prefs().getString("password", null));
    }

    @Test
    public void smsSignUpRefusesAWeakPasswordThenCreatesTheAccountAndLogsIn() throws Exception {
        ResetPasswordByMobileActivity r = sms("register", "13900000009", true, "abc");
        assertEquals("注册", text(r, R.id.title));
        // "abc" is refused as too weak, and no account is created.
        clickToast(r.findViewById(R.id.register_btn), str(R.string.password_warn));
        assertNull(account("13900000009"));

        // A new screen and a new code, because the previous code was used up by the refused
        // attempt.
        r = sms("register", "13900000009", true, "abc123"); // the code was used: the screen again
        click(r.findViewById(R.id.register_btn));
        waitFor("the sign-up and login", r::isFinishing);
        is(MainActivity.class, nextStarted());
        assertEquals("abc123", field("13900000009", "password"));
        // The new account starts with state "0" and is logged in with the chosen password.
        assertEquals("0", field("13900000009", "state"));
        assertEquals("13900000009", Global.username);
        assertEquals("abc123", Global.password);
    }
}
