/*
 * Robolectric tests of app start-up. They cover the first-run intro and the later-run splash,
 * which copies stored credentials into Global; MainActivity's auto-login, whose result code sets
 * mFamilyAccountState and decides where each bottom tab leads; the version check with its update
 * dialog, download and install intent; and the behaviour log kept in ACache and uploaded with the
 * user's mobile. Helpers write the "LETTER" preferences before activities are built, read private
 * fields by reflection, and query the test server's admin endpoints for account, behaviour and
 * balance data.
 */
package com.selnotor;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selnotor.base.BaseActivity;
import com.selnotor.login.LoginActivity;
import com.selnotor.register.FamilyVerifyActivity;
import com.selnotor.utils.AppDirsUtil;
import com.selnotor.utils.Global;
import com.selnotor.utils.ToolUtil;
import com.selnotor.welcome.AppIntroduceActivity;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: intro and splash, auto-login and its tab gating, version check and self-update, behaviour log. */
public class StartTest extends AppTestBase {

    /**
     * File name of the update package, used both for the local download path and for the server's
     * /files URL.
     */
    private static final String APK = "selnotor-1.1.apk";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return app().getSharedPreferences("LETTER", 0);
    }

    private static Intent nextStarted() {
        // Started activities are read from the application's shadow, which also records starts
        // made by each activity.
        return shadowOf(app()).getNextStartedActivity();
    }

    private static JsonObject account(String mobile) throws Exception {
        // The admin answer wraps the stored account under "account"; its token and device fields
        // show what the login sent.
        return JsonParser.parseString(admin("/admin/account", "mobile", mobile)).getAsJsonObject().getAsJsonObject("account");
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class, so it cannot reach fields declared in
        // a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Taps the bottom tab at index (0 首页, 1 信件, 2 智能查询, 3 我的) and returns the screen it started, if any. */
    private static Intent tapTab(MainActivity main, int index) {
        FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
        host.getTabWidget().getChildAt(index).performClick();
        // Tab clicks may post work, so the looper runs before the next started activity is read;
        // null means the tab opened in place.
        idleFor(100);
        return nextStarted();
    }

    /** A later launch with stored credentials; waits for the auto-login answer. */
    private static ActivityController<MainActivity> launch(String mobile, String password) throws Exception {
        // openCnt 1 marks a later run and "old" is a token the login must replace; commit writes
        // synchronously, before the activity reads the values.
        prefs().edit().putInt("openCnt", 1).putString("username", mobile).putString("password", password)
                .putString("token", "old").commit();
        final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // mFamilyDataFirstLoaded is the flag this test takes as the end of the first login answer,
        // whatever its result.
        waitFor("the login answer for " + mobile, () -> c.get().mFamilyDataFirstLoaded);
        return c;
    }

    @Test
    public void firstRunIntroLeadsToMainOnceAndInitsPush() throws Exception {
        // Enables push initialisation, which the test detects through its log output.
        Global.jpush = true;
        AppIntroduceActivity intro = Robolectric.buildActivity(AppIntroduceActivity.class).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps straight to the last of the three pages, where the try button is shown.
        pager.setCurrentItem(2, false);
        idleFor(100);
        Button tryIt = (Button) intro.findViewById(R.id.btn_try);
        assertEquals("立即体验", tryIt.getText().toString());
        tryIt.performClick();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        boolean pushInit = false;
        // Push init is detected from the JPushInterface log tag, since the test has no other hook
        // into the push library.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushInterface")) pushInit |= item.msg.startsWith("init");
        assertTrue("JPush init called", pushInit);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // No login has run yet, so the state is −1.
        assertEquals(-1, (int) main.mFamilyAccountState);
        // The intro has stored openCnt 1, which sends later launches to the splash.
        assertEquals(1, prefs().getInt("openCnt", 0));
        // The next launch shows the splash, not the intro.
        AppIntroduceActivity again = Robolectric.buildActivity(AppIntroduceActivity.class).setup().get();
        // A missing view pager shows that the splash layout was used instead of the intro.
        assertNull(again.findViewById(R.id.viewpager));
    }

    @Test
    public void laterRunSplashHandsStoredCredentialsToMainAfterOneSecond() {
        prefs().edit().putInt("openCnt", 1).putString("token", "tk1").putString("username", "13800000001")
                .putString("password", "123456").commit();
        AppIntroduceActivity splash = Robolectric.buildActivity(AppIntroduceActivity.class).setup().get();
        assertNull(splash.findViewById(R.id.viewpager));
        // At 900 ms nothing is started and Global.username is still empty; at 1000 ms the
        // credentials are copied and MainActivity starts.
        idleFor(900);
        assertNull(nextStarted());
        assertEquals("", Global.username);
        idleFor(100);
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals("13800000001", Global.username);
        assertEquals("123456", Global.password);
        assertEquals("tk1", Global.SELNOTOR_TOKEN);
    }

    @Test
    public void autoLoginWithStoredCredentialsLogsInAndOpensTheOtherTabs() throws Exception {
        MainActivity main = startLoggedIn("13800000001", "123456");
        JsonObject account = account("13800000001");
        // The token the server issued at login must reach both Global and the preferences.
        String token = account.get("token").getAsString();
        assertFalse(token.isEmpty());
        assertEquals(token, Global.SELNOTOR_TOKEN);
        assertEquals(token, prefs().getString("token", ""));
        // The login reports the device model to the server.
        assertEquals(android.os.Build.MODEL, account.get("device").getAsString());
        // setScale(2) is needed because BigDecimal.equals also compares scale.
        assertEquals(new BigDecimal("74.50"), Global.familyData.getMoney().setScale(2));
        assertEquals(0, (int) main.mFamilyAccountState);
        // A logged-in state 0 opens the tab in place, so no activity is started.
        assertNull(tapTab(main, 3));
        assertEquals(3, ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void autoLoginResultCodesSetTheStateThatGatesTheTabs() throws Exception {
        // -1: wrong stored password -> all credentials cleared, the tabs open the login.
        MainActivity main = launch("13800000001", "wrong").get();
        assertEquals(-1, (int) main.mFamilyAccountState);
        assertEquals("", Global.username);
        assertEquals("", prefs().getString("username", "x"));
        assertEquals("", prefs().getString("password", "x"));
        assertEquals("", prefs().getString("token", "x"));
        assertEquals(LoginActivity.class.getName(), tapTab(main, 3).getComponent().getClassName());

        // 1: applying -> password and token cleared, mobile kept; the tabs open the waiting page.
        main = launch("13800000002", "").get();
        assertEquals(1, (int) main.mFamilyAccountState);
        assertEquals("13800000002", Global.username);
        assertEquals("13800000002", prefs().getString("username", ""));
        assertEquals("", prefs().getString("token", "x"));
        Intent verify = tapTab(main, 1);
        assertEquals(FamilyVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("13800000002", verify.getStringExtra("telephone"));
        assertTrue(verify.getBooleanExtra("applyingFlag", false));

        // 2: approved without password -> the page to set one (applyingFlag false), also after a resume.
        ActivityController<MainActivity> c = launch("13800000003", "x");
        assertEquals(2, (int) c.get().mFamilyAccountState);
        assertEquals("", prefs().getString("password", "x"));
        // Pausing and resuming must keep the state at 2 and the tab target unchanged.
        c.pause().resume();
        idleFor(100);
        verify = tapTab(c.get(), 3);
        assertEquals(FamilyVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertFalse(verify.getBooleanExtra("applyingFlag", true));

        // Before the answer (as after a network error) the state is unknown: the tabs open the login.
        RequestQueue queue = BaseActivity.getDefaultQueue(app());
        // Stopping the shared queue keeps the login answer from ever arriving, so the state stays
        // null.
        queue.stop();
        try {
            prefs().edit().putString("username", "13800000002").putString("password", "").commit();
            MainActivity early = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertNull(early.mFamilyAccountState);
            assertEquals(LoginActivity.class.getName(), tapTab(early, 2).getComponent().getClassName());
        } finally {
            // The queue is emptied and restarted in finally so later tests start with a working
            // queue even if an assertion fails.
            queue.cancelAll(r -> true);
            queue.start();
        }
    }

    @Test
    public void versionCheckOffersUpdateAndInstallsTheDownloadedApk() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog object is created when the check reports an update, so it is polled through
        // the private field.
        waitFor("the update dialog", () -> field(main, "mVerUpdateDialog") != null);
        Object update = field(main, "mVerUpdateDialog");
        Dialog dialog = (Dialog) field(update, "dialog");
        WebView notes = (WebView) field(update, "mVerDescWv");
        // The release notes are loaded as HTML data into the WebView.
        assertTrue(shadowOf(notes).getLastLoadDataWithBaseURL().data.contains("1.1 版更新内容"));
        // It appears one second after the notes finished rendering.
        shadowOf(notes).getWebViewClient().onPageFinished(notes, null);
        idleFor(900);
        assertFalse(dialog.isShowing());
        idleFor(100);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.update_now_tv).performClick();
        assertFalse(dialog.isShowing());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog counts in percent, so its maximum is 100.
        assertEquals(100, progress.getMax());
        waitFor("the install intent", () -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent install = nextStarted();
        File apk = new File(AppDirsUtil.getDownloadsDir() + "/apk/" + APK);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        HttpURLConnection served = (HttpURLConnection) new URL(server() + "/files/" + APK).openConnection();
        // The saved file must match the Content-Length the server gives for the package, so the
        // whole download was written.
        assertEquals(served.getContentLength(), apk.length());
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // After the install intent, the progress reaches 100, the dialog is dismissed and the main
        // screen finishes.
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionRulesUpToDateLaterAndFailedDownload() throws Exception {
        // Up to date: the server says no update, no dialog is made.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.1";
        RequestQueue queue = BaseActivity.getDefaultQueue(app());
        final List<String> finished = new CopyOnWriteArrayList<>();
        // The listener records the URL of each finished request, so the test knows the check is
        // done even though no dialog appears.
        RequestQueue.RequestFinishedListener<Object> listener = (Request<Object> r) -> finished.add(r.getUrl());
        queue.addRequestFinishedListener(listener);
        try {
            MainActivity current = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor("the version check", () -> finished.stream().anyMatch(u -> u.contains("App/CheckVersion")));
            assertNull(field(current, "mVerUpdateDialog"));
        } finally {
            // Removed in finally so the listener does not outlive this part of the test.
            queue.removeRequestFinishedListener(listener);
        }
        // Back to the older version so the next screens get the update offer.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionName = "1.0";

        // "later" closes the dialog without downloading.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = shownUpdateDialog(main);
        dialog.findViewById(R.id.update_later_tv).performClick();
        // 1100 ms passes the one-second delay, and pd stays null, so no download was started.
        idleFor(1100);
        assertFalse(dialog.isShowing());
        assertNull(field(main, "pd"));

        // A download that cannot be saved: the failed file is deleted, a prompt offers to give up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = shownUpdateDialog(main);
        File blocked = new File(AppDirsUtil.getDownloadsDir() + "/apk/" + APK);
        // A directory at the package path makes the download impossible to save; mkdirs must
        // succeed or the test would not reach that failure.
        assertTrue(blocked.mkdirs());
        dialog.findViewById(R.id.update_now_tv).performClick();
        waitFor("the failure prompt", () -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog prompt = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(prompt.getWindow().getDecorView()).contains("新版本下载失败"));
        assertFalse(blocked.exists());
        assertFalse(((ProgressDialog) field(main, "pd")).isShowing());
        // The negative button gives up: the prompt closes, the main screen stays open and nothing
        // is started.
        prompt.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(100);
        assertFalse(prompt.isShowing());
        assertFalse(main.isFinishing());
        assertNull(nextStarted());
    }

    private static Dialog shownUpdateDialog(MainActivity main) throws Exception {
        waitFor("the update dialog", () -> field(main, "mVerUpdateDialog") != null);
        Object update = field(main, "mVerUpdateDialog");
        WebView notes = (WebView) field(update, "mVerDescWv");
        // Same steps as the update test: finish the notes by hand and let the one-second delay
        // pass, after which the dialog must be showing.
        shadowOf(notes).getWebViewClient().onPageFinished(notes, null);
        idleFor(1000);
        Dialog dialog = (Dialog) field(update, "dialog");
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void behaviourLogKeepsRecordsAndUploadsThemWithTheMobile() throws Exception {
        // Turns behaviour recording on, and the cached array is removed so only this test's
        // records are counted.
        Global.bhsFlag = true;
        ACache cache = ACache.get(app());
        cache.remove("bhsArray");
        // The splash records the start ("10001"); nothing is sent yet.
        prefs().edit().putInt("openCnt", 1).commit();
        Robolectric.buildActivity(AppIntroduceActivity.class).setup();
        JSONArray kept = cache.getAsJSONArray("bhsArray");
        assertEquals(1, kept.length());
        assertEquals("10001", kept.getJSONObject(0).getString("bhID"));
        // The start time is kept to check that the uploaded record carries the time it was
        // recorded with.
        String startTime = kept.getJSONObject(0).getString("time");

        // A later record of a logged-in user (as the letters tab does) sends what was kept.
        Global.username = "13800000001";
        ToolUtil.openBHS(app(), "10002");
        // One-element array so the lambda can pass the parsed records out.
        final JsonArray[] got = new JsonArray[1];
        waitFor("the records on the server", () -> {
            got[0] = JsonParser.parseString(admin("/admin/behaviors", "mobile", "13800000001"))
                    .getAsJsonObject().getAsJsonArray("behaviors");
            return got[0].size() > 0;
        });
        // Only the earlier record reached the server, while the new one stays kept in the cache
        // for a later upload.
        assertEquals(1, got[0].size());
        assertEquals("10001", got[0].get(0).getAsJsonObject().get("bhID").getAsString());
        assertEquals(startTime, got[0].get(0).getAsJsonObject().get("time").getAsString());
        kept = cache.getAsJSONArray("bhsArray");
        assertEquals(1, kept.length());
        assertEquals("10002", kept.getJSONObject(0).getString("bhID"));
    }
}
