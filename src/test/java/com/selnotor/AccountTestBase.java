package com.selnotor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotor.register.FamilyVerifyActivity;
import com.selnotor.utils.Global;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the account tests (LoginTest, RegisterTest, MyInfoTest, ContactTest). */
abstract class AccountTestBase extends AppTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("LETTER", 0);
    }

    static String str(int id) {
        return app().getString(id);
    }

    static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Checks that the Intent names the screen; returns it. */
    static Intent is(Class<?> type, Intent started) {
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Builds the screen an Intent started, after checking that it names that screen. */
    static <T extends Activity> T open(Class<T> type, Intent started) {
        return Robolectric.buildActivity(type, is(type, started)).setup().get();
    }

    /** A later launch with stored credentials, waiting for MainActivity's auto-login. */
    static ActivityController<MainActivity> loggedIn(final String mobile, String password) throws Exception {
        prefs().edit().putInt("openCnt", 1).putString("username", mobile).putString("password", password).commit();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the login of " + mobile, () -> Global.familyData != null && mobile.equals(Global.username));
        return c;
    }

    /** Taps MainActivity's bottom tab (0 首页, 1 信件, 2 智能查询, 3 我的); returns the screen it started, if any. */
    static Intent tapTab(MainActivity main, int index) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
        idleFor(100);
        return nextStarted();
    }

    /** The server's stored account (null when there is none). */
    static JsonObject account(String mobile) throws Exception {
        return JsonParser.parseString(admin("/admin/account", "mobile", mobile)).getAsJsonObject().getAsJsonObject("account");
    }

    static String field(String mobile, String key) throws Exception {
        return account(mobile).get(key).getAsString();
    }

    /** The verify code the server last sent to the mobile. */
    static String code(String mobile) throws Exception {
        return JsonParser.parseString(admin("/admin/outbox", "mobile", mobile)).getAsJsonObject().get("code").getAsString();
    }

    /** Another code of the same length. */
    static String wrong(String code) {
        return code.startsWith("1") ? code.replaceFirst("1", "2") : "1" + code.substring(1);
    }

    /** Taps and waits for a toast with the text (local checks show it at once, server answers later). */
    static void clickToast(View v, String toast) throws Exception {
        ShadowToast.reset();
        click(v);
        awaitToast(toast);
    }

    static void awaitToast(final String toast) throws Exception {
        waitFor("the toast " + toast, () -> ShadowToast.showedToast(toast));
    }

    /** Each step {field id, text, toast (string id, text or null)}: types, then taps and waits for the toast. */
    static void steps(Activity a, View button, Object[][] steps) throws Exception {
        for (Object[] s : steps) {
            type(a, (Integer) s[0], (String) s[1]);
            if (s[2] != null) clickToast(button, s[2] instanceof Integer ? str((Integer) s[2]) : (String) s[2]);
        }
    }

    /** The next started screen is FamilyVerifyActivity for the mobile, waiting (applying) or setting a password. */
    static Intent verifyPage(String mobile, boolean applying) {
        Intent verify = is(FamilyVerifyActivity.class, nextStarted());
        assertEquals(mobile, verify.getStringExtra("telephone"));
        assertEquals(applying, verify.getBooleanExtra("applyingFlag", !applying));
        return verify;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /** Taps the photo: a pick of external images. Answered with no cursor, then one with no row or
     *  column, nothing is cropped. Returns the pick. */
    static Intent pickNothing(Activity a, int photo) {
        click(a.findViewById(photo));
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        Uri none = Uri.parse("content://gallery.test/images/0");
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(none));
        shadowOf(a.getContentResolver()).setCursor(none, new RoboCursor());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(none));
        assertNull(shadowOf(a).getNextStartedActivity());
        return pick;
    }
}
