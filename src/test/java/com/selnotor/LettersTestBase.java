package com.selnotor;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnotor.model.MailResult;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the letters tests (LetterTest, SendLetterTest, AccountValueTest). */
abstract class LettersTestBase extends AppTestBase {

    protected MainActivity main;

    /** Logs in, opens MainActivity's tab at index tab, and forgets what the start launched. */
    protected MainActivity openTab(String mobile, String password, int tab) throws Exception {
        com.selnotor.utils.Global.familyData = null;
        main = startLoggedIn(mobile, password);
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(tab).performClick();
        idleFor(100);
        while (shadowOf(main).getNextStartedActivity() != null) { }
        return main;
    }

    /** The "信件" tab (LetterFragment) once its first page of n letters has come. */
    protected PullToRefreshListView openLetters(String mobile, String password, final int n) throws Exception {
        com.selnotor.utils.Global.receive_new_letter = false;
        openTab(mobile, password, 1);
        final PullToRefreshListView lv = (PullToRefreshListView) main.findViewById(R.id.lv_letter);
        waitFor("the first page of letters", () -> mails(lv).size() == n);
        return lv;
    }

    protected static List<MailResult> mails(PullToRefreshListView lv) {
        List<MailResult> out = new ArrayList<MailResult>();
        ListAdapter a = lv.getRefreshableView().getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof MailResult) out.add((MailResult) a.getItem(i));
        }
        return out;
    }

    /** Makes payments answer paid (true) or unpaid again (false), through the tests' PaidBilling. */
    protected static void setPaid(boolean paid) {
        PaidBilling.paid = paid;
    }

    /** Waits for a shown AlertDialog (not a progress one) other than before and returns it. */
    protected static AlertDialog newDialog(String what, final AlertDialog before) throws Exception {
        waitFor(what, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != before && d.isShowing() && !(d instanceof android.app.ProgressDialog);
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    protected static void press(AlertDialog d, int button) {
        click(d.getButton(button));
    }

    /** The server's balance of the account. */
    protected static BigDecimal money(String mobile) throws Exception {
        JSONObject account = new JSONObject(admin("/admin/account", "mobile", mobile)).getJSONObject("account");
        return new BigDecimal(account.get("money").toString());
    }

    /** The server's letters of the account, newest first. */
    protected static JSONArray serverLetters(String mobile) throws Exception {
        return new JSONObject(admin("/prs/app/getUserLetters", "mobile", mobile, "position", "0", "count", "100"))
                .getJSONObject("content").getJSONArray("mailList");
    }

    protected static JSONObject serverLetter(String mobile, int mailId) throws Exception {
        JSONArray all = serverLetters(mobile);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("mailId") == mailId) return all.getJSONObject(i);
        }
        throw new AssertionError("no letter " + mailId);
    }

    protected static void assertMoney(String expected, String mobile) throws Exception {
        BigDecimal m = money(mobile);
        if (new BigDecimal(expected).compareTo(m) != 0) {
            throw new AssertionError("balance of " + mobile + ": expected " + expected + " but was " + m);
        }
    }

    /** The balance the app holds for the logged-in account (what "我的" shows). */
    protected static void assertLocalMoney(String expected) {
        BigDecimal m = com.selnotor.utils.Global.familyData.getMoney();
        if (new BigDecimal(expected).compareTo(m) != 0) {
            throw new AssertionError("local balance: expected " + expected + " but was " + m);
        }
    }
}
