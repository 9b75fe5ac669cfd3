/*
 * Robolectric tests follow an applicant from the login screen's apply button through the
 * agreement, the application form and the waiting page, up to setting a first password. Each
 * screen starts the next one for a result, so the tests pass results back by hand to check that
 * the whole chain closes. The server is steered with admin calls (approve, reject, code lifetime)
 * and read back with account and code, which returns the last SMS code sent to a mobile. The
 * waiting page shows one of two panels, waiting or first password, and assertPanel checks that
 * exactly one of them is visible.
 */
package com.selnotor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.selnotor.login.LoginActivity;
import com.selnotor.register.FamilyVerifyActivity;
import com.selnotor.register.ProtocolActivity;
import com.selnotor.register.RegisterActivity;
import com.selnotor.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The agreement and the application, waiting for approval and the first password. */
public class RegisterTest extends AccountTestBase {

    /**
     * Form fields in the order fill types them and the order in which empty fields are reported;
     * index i ties a field to its value and its message.
     */
    private static final int[] FORM = {R.id.et_reg_family_name, R.id.et_reg_idcard_number, R.id.et_reg_prisoner_code,
            R.id.et_reg_prisoner_name, R.id.et_reg_prisoner_relation, R.id.et_reg_your_address, R.id.et_reg_telephone};

    private static void fill(RegisterActivity r, String mobile) {
        // A valid application; each value matches the server's prisoner record and is unused, so a
        // filled form passes every check.
        String[] values = {"李四", "330102199001011111", "3701003", "刘芳", "母子", "杭州市上城区解放路6号", mobile};
        for (int i = 0; i < FORM.length; i++) type(r, FORM[i], values[i]);
    }

    /**
     * waiting true expects only the waiting panel; false expects only the first-password panel.
     */
    private static void assertPanel(FamilyVerifyActivity v, boolean waiting) {
        assertEquals(waiting ? View.VISIBLE : View.GONE, shown(v, R.id.ll_waiting_for_validation));
        assertEquals(waiting ? View.GONE : View.VISIBLE, shown(v, R.id.ll_first_set_password));
    }

    @Test
    public void applyingAfterTheAgreementLeadsToTheWaitingPageWhoseBackClosesTheChain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btn_apply));
        Intent toProtocol = nextStarted();
        ProtocolActivity p = open(ProtocolActivity.class, toProtocol);
        // The agreement text loads asynchronously.
        waitFor("the agreement", () -> text(p, R.id.tv_protocol).startsWith("用户注册协议"));
        // Clauses start on new lines indented by a full-width space.
        assertTrue(text(p, R.id.tv_protocol).contains("\n　　1. 申请人须为服刑人员的直系亲属"));

        click(p.findViewById(R.id.btn_agree));
        Intent toRegister = nextStarted();
        RegisterActivity r = open(RegisterActivity.class, toRegister);
        fill(r, "13900000001");
        clickToast(r.findViewById(R.id.btn_get_verify_code), str(R.string.toast_get_verify_code_succ));
        // code returns the code the server sent to this mobile.
        type(r, R.id.et_reg_verify_code, code("13900000001"));
        clickToast(r.findViewById(R.id.btn_do_register), str(R.string.toast_submit_success));
        // The waiting page is started as an application in progress; its Intent is kept to close
        // the chain later.
        Intent toVerify = verifyPage("13900000001", true);
        assertEquals("13900000001", Global.username);
        assertEquals("13900000001", prefs().getString("username", null));
        // A new application is stored with state 1 and the entered name.
        JsonObject applied = account("13900000001");
        assertEquals(1, applied.get("state").getAsInt());
        assertEquals("李四", applied.get("familyName").getAsString());

        // the waiting page asks the server at once; its back closes every screen of the application
        FamilyVerifyActivity v = open(FamilyVerifyActivity.class, toVerify);
        // Opening the page makes a refresh request at once, which answers with this toast.
        awaitToast(str(R.string.toast_refresh_success));
        assertPanel(v, true);
        click(v.findViewById(R.id.cancel_btn));
        assertTrue(v.isFinishing());
        // Each screen paired with the Intent that started the screen after it: asked[i] is what
        // chain[i] used to start chain[i + 1].
        Activity[] chain = {login, p, r, v};
        Intent[] asked = {toProtocol, toRegister, toVerify};
        for (int i = 2; i >= 0; i--) { // each screen hands its result to the one that started it, which closes
            // At i = 2 the form receives the waiting page's result; then the agreement gets the
            // form's, then login gets the agreement's, and each one closes.
            shadowOf(chain[i]).receiveResult(asked[i], shadowOf(chain[i + 1]).getResultCode(), shadowOf(chain[i + 1]).getResultIntent());
            assertTrue(chain[i].isFinishing());
        }
    }

    @Test
    public void applicationFormChecksInOrderAndServerCodesOneToSix() throws Exception {
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View submit = r.findViewById(R.id.btn_do_register);
        // Messages in FORM order: an empty field i must report empty[i].
        int[] empty = {R.string.please_input_family_name, R.string.please_input_idcard_num, R.string.please_input_prisoner_code,
                R.string.please_input_prisoner_name, R.string.please_input_prisoner_relation,
                R.string.please_input_your_address, R.string.please_input_telphone};
        fill(r, "13900000002");
        // Only one field is cleared at a time and then restored, so each message is the one for
        // that field.
        for (int i = 0; i < FORM.length; i++) {
            String kept = text(r, FORM[i]);
            type(r, FORM[i], "");
            clickToast(submit, str(empty[i]));
            type(r, FORM[i], kept);
        }
        // Rows give a field, a value and the expected message; the bad mobile is refused on
        // format, and with a valid one and no code the code is asked for.
        steps(r, submit, new Object[][]{{R.id.et_reg_telephone, "12345", R.string.phone_number_format_error},
                {R.id.et_reg_telephone, "13900000002", R.string.toast_input_verify_code}});

        View get = r.findViewById(R.id.btn_get_verify_code);
        clickToast(get, str(R.string.toast_get_verify_code_succ));
        // The code just sent; wrong(code) gives a code that must not match it.
        String code = code("13900000002");
        // A row with null puts the correct value back, so the next row reaches the next server
        // check.
        steps(r, submit, new Object[][]{ // 5 wrong code, 3 unknown prisoner, 4 other name, 1 id card taken
                {R.id.et_reg_verify_code, wrong(code), R.string.toast_invalid_verify_code},
                {R.id.et_reg_verify_code, code, null},
                {R.id.et_reg_prisoner_code, "3709999", R.string.toast_prisoner_code_not_exist},
                {R.id.et_reg_prisoner_code, "3701003", null},
                {R.id.et_reg_prisoner_name, "王强", R.string.toast_prisoner_name_unmatched},
                {R.id.et_reg_prisoner_name, "刘芳", null},
                {R.id.et_reg_idcard_number, "330102196501011234", R.string.toast_account_existed},
                {R.id.et_reg_idcard_number, "330102199001011111", null}});
        // A lifetime of zero expires the sent code; the short sleep makes sure its time has
        // passed.
        admin("/admin/codeTtl", "seconds", "0"); // 6 expired
        Thread.sleep(5);
        clickToast(submit, str(R.string.toast_verify_code_expired));
        // The refused submissions must not have created an account.
        assertNull(account("13900000002"));

        // 2: the mobile has an account already -> the waiting page anyway (a new code after the countdown)
        admin("/admin/codeTtl", "seconds", "300");
        // The code button stays unclickable during its countdown; idling a minute ends it.
        assertFalse(get.isClickable());
        idleFor(60000);
        assertTrue(get.isClickable());
        // A mobile that already has an account: the server refuses with its own message, yet the
        // app still moves on to the waiting page.
        type(r, R.id.et_reg_telephone, "13800000002");
        clickToast(get, str(R.string.toast_get_verify_code_succ));
        type(r, R.id.et_reg_verify_code, code("13800000002"));
        clickToast(submit, str(R.string.toast_telephone_existed));
        verifyPage("13800000002", true);
        assertEquals("13800000002", Global.username);
    }

    @Test
    public void approvedApplicantSetsTheFirstPasswordWithTheSmsCodeAndIsLoggedIn() throws Exception {
        // Only the mobile is typed: an applicant not yet approved has no password, and the login
        // answer leads to the waiting page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_login_telephone, "13800000002");
        click(login.findViewById(R.id.btn_do_login));
        waitFor("the login answer", login::isFinishing);
        FamilyVerifyActivity v = open(FamilyVerifyActivity.class, verifyPage("13800000002", true));
        awaitToast(str(R.string.toast_refresh_success));
        assertPanel(v, true);

        // After approval, the next refresh switches the page to the first-password panel.
        admin("/admin/approve", "mobile", "13800000002");
        click(v.findViewById(R.id.btn_refresh));
        waitFor("the set-password panel", () -> shown(v, R.id.ll_first_set_password) == View.VISIBLE);
        assertPanel(v, false);

        clickToast(v.findViewById(R.id.btn_get_verify_code), str(R.string.toast_get_verify_code_succ));
        type(v, R.id.et_verify_code, code("13800000002"));
        type(v, R.id.et_first_password, "pw1234");
        type(v, R.id.et_first_password_confirm, "pw1234");
        clickToast(v.findViewById(R.id.btn_submit_passwrod), str(R.string.toast_init_pwd_success));
        assertTrue(v.isFinishing());

        // Setting the first password makes the account active (state 0) and logs in: the password
        // and token reach both Global and prefs.
        JsonObject a = account("13800000002");
        assertEquals(0, a.get("state").getAsInt());
        assertEquals("pw1234", a.get("password").getAsString());
        assertEquals("13800000002", Global.username);
        assertEquals("pw1234", Global.password);
        assertEquals(a.get("token").getAsString(), Global.SELNOTOR_TOKEN);
        assertEquals("pw1234", prefs().getString("password", null));
        assertEquals(a.get("token").getAsString(), prefs().getString("token", null));
        // The profile loaded after login is the one for this account.
        assertEquals("王秀英", Global.familyData.getFamilyName());
    }

    @Test
    public void firstPasswordChecksWrongAndExpiredCodesAndARefusedApplicationsRefresh() throws Exception {
        // Setting the username directly and opening with applyingFlag false skips login and shows
        // the first-password panel.
        Global.username = "13800000003";
        FamilyVerifyActivity v = open(FamilyVerifyActivity.class, new Intent(app(), FamilyVerifyActivity.class)
                .putExtra("telephone", "13800000003").putExtra("applyingFlag", false));
        assertPanel(v, false);
        View submit = v.findViewById(R.id.btn_submit_passwrod);
        // Empty fields are reported in order: code, password, confirmation; then a differing
        // confirmation, before the correct one is restored.
        steps(v, submit, new Object[][]{
                {R.id.et_verify_code, "", R.string.toast_input_verify_code},
                {R.id.et_verify_code, "123456", R.string.toast_input_pwd},
                {R.id.et_first_password, "pw1234", R.string.toast_input_pwd_confirm},
                {R.id.et_first_password_confirm, "pw1235", R.string.toast_input_same_pwd},
                {R.id.et_first_password_confirm, "pw1234", null}});
        clickToast(v.findViewById(R.id.btn_get_verify_code), str(R.string.toast_get_verify_code_succ));
        String code = code("13800000003");
        // With a sent code, a wrong one is refused; after the lifetime is cut to zero, the right
        // one is refused as expired.
        steps(v, submit, new Object[][]{{R.id.et_verify_code, wrong(code), R.string.toast_invalid_verify_code}});
        admin("/admin/codeTtl", "seconds", "0");
        Thread.sleep(5);
        steps(v, submit, new Object[][]{{R.id.et_verify_code, code, R.string.toast_verify_code_expired}});
        // No refused attempt closes the page or changes the account's state of 2.
        assertFalse(v.isFinishing());
        assertEquals(2, account("13800000003").get("state").getAsInt());

        // a refused application: the waiting page's refresh fails
        admin("/admin/reject", "mobile", "13800000002");
        // After the rejection, this mobile's waiting page opens with applyingFlag true; its
        // refresh fails and the waiting panel stays.
        Global.username = "13800000002";
        FamilyVerifyActivity refused = open(FamilyVerifyActivity.class, new Intent(app(), FamilyVerifyActivity.class)
                .putExtra("telephone", "13800000002").putExtra("applyingFlag", true));
        awaitToast(str(R.string.toast_refresh_failed));
        assertPanel(refused, true);
    }
}
