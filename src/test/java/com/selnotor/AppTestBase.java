package com.selnotor;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.selnotor.utils.CheckUtil;
import com.selnotor.utils.Global;

import server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the replacement server once per test JVM on 127.0.0.1, at the address that the build
 * gives the app (system property selnotor.server, read by AppConfig when the application starts).
 * Tests reach the server's state only through HTTP (its admin calls), since each Robolectric
 * sandbox has its own class loader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static String server() {
        synchronized (System.class) {
            String s = System.getProperty("selnotor.server");
            if (System.getProperty("selnotor.server.started") == null) {
                BackendServer.start(Integer.parseInt(s.substring(s.lastIndexOf(':') + 1)));
                System.setProperty("selnotor.server.started", "true");
            }
            return s;
        }
    }

    @Before
    public void resetServerAndSession() throws Exception {
        admin("/admin/reset");
        // Static state outlives a test inside one Robolectric sandbox: start each test logged out.
        Global.username = "";
        Global.password = "";
        Global.SELNOTOR_TOKEN = "";
        Global.familyData = null;
        Global.valuationRules = null;
    }

    /** Starts MainActivity with stored credentials, as a later launch does, and waits for its login. */
    protected static MainActivity startLoggedIn(final String mobile, String password) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("LETTER", 0).edit()
                .putInt("openCnt", 1).putString("username", mobile).putString("password", password).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the login of " + mobile, () -> Global.familyData != null && mobile.equals(Global.username));
        return main;
    }

    /** POST a form to the server (admin calls); returns the body. */
    protected static String admin(String path, String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
            return b.toString("UTF-8");
        }
    }

    /** Runs the main looper, with real time passing for the network threads, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets posted and delayed work up to the given time run. */
    protected static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A tap; the app ignores taps within 500 ms (real time) of the last one, so that guard is cleared. */
    protected static void click(View v) {
        ReflectionHelpers.setStaticField(CheckUtil.class, "lastClickTime", 0L);
        v.performClick();
        idleFor(50);
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        ReflectionHelpers.setStaticField(CheckUtil.class, "lastClickTime", 0L);
        list.performItemClick(null, position, position);
        idleFor(50);
    }

    /** The texts of the shown TextViews (buttons and edits included) of a view tree. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    protected static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
