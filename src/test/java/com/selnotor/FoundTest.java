/*
 * Checks the prisoner overview on the third tab, and the seven record lists behind its cards,
 * against what the server returns for the same prisoner when asked separately over HTTP by
 * serverOutline and serverPage. Each list is described by a Spec. Its type is the dataType the
 * server uses, and it also picks the screen class in the race test; its ids and fields are paired
 * by position to compare row views with JSON values. openList builds a screen and waits for its
 * first page. Paging is driven through the XListView footer, a synthetic drag, or the screen's
 * IXListViewListener callbacks. Waits mix real sleeps, which give the network threads time, with
 * idling the main looper for posted and delayed work.
 */
package com.selnotor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.google.gson.JsonParser;
import com.selnotor.base.BaseActivity;
import com.selnotor.found.CommutationActivity;
import com.selnotor.found.FamilyMeetingActivity;
import com.selnotor.found.ScoreActivity;
import com.selnotor.found.StudyActivity;
import com.selnotor.found.TreatmentActivity;
import com.selnotor.found.WalletActivity;
import com.selnotor.found.WorkActivity;
import com.selnotor.view.xListView.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Found jobs: the prisoner overview (the "智能查询" tab) and its seven record lists with paging,
 * checked against what the server answers for the same prisoner.
 */
public class FoundTest extends AppTestBase {

    /**
     * The login whose linked prisoner is PRISONER; every server query here is made for this pair.
     */
    private static final String MOBILE = "13800000001";
    private static final String PRISONER = "3701001";

    /** One record list: its card, list view, dataType, title, and row views with their server fields. */
    private static final class Spec {
        /**
         * ids[i] is the view showing fields[i]; in every spec the first pair is the row's date
         * view and reportName, which the race test relies on when it compares only the first
         * field.
         */
        final int card, list, type;
        final String title;
        final int[] ids;
        final String[] fields;

        Spec(int card, int list, int type, String title, int[] ids, String... fields) {
            this.card = card; this.list = list; this.type = type; this.title = title; this.ids = ids; this.fields = fields;
        }
    }

    /**
     * Returns a new array on each call, ordered by dataType 1 to 7, so specs()[k] has type k + 1;
     * the tests rely on this when they take specs()[0], [1] and [5] and index screens by type - 1.
     */
    private static Spec[] specs() {
        return new Spec[]{
                new Spec(R.id.found_item_score, R.id.lv_prisoner_score, 1, "计分",
                        new int[]{R.id.tv_score_item_date, R.id.tv_score_month_score, R.id.tv_score_total_score,
                                R.id.tv_score_remainscore, R.id.tv_score_praises},
                        "reportName", "currentMonthScore", "totalScore", "remainScore", "praises"),
                new Spec(R.id.found_item_commutation, R.id.lv_prisoner_commutation, 2, "减刑",
                        new int[]{R.id.tv_comm_item_date, R.id.tv_comm_reduce_penalty, R.id.tv_comm_other_rewards},
                        "reportName", "reducePenalty", "otherRewards"),
                new Spec(R.id.found_item_work, R.id.lv_prisoner_work, 3, "劳动",
                        new int[]{R.id.tv_work_item_date, R.id.tv_work_job, R.id.tv_work_skill_level},
                        "reportName", "laborPost", "skillLevel"),
                new Spec(R.id.found_item_prisoner_treatment, R.id.lv_prisoner_treatment, 4, "处遇",
                        new int[]{R.id.tv_prison_level_date, R.id.tv_prisoner_treatment_grade},
                        "reportName", "treatmentGrade"),
                new Spec(R.id.found_item_wallet, R.id.lv_prisoner_wallet, 5, "钱包",
                        new int[]{R.id.tv_wallet_item_date, R.id.tv_wallet_shopping_expenditure,
                                R.id.tv_wallet_cooking_expenditure, R.id.tv_wallet_expenditure_subtotal,
                                R.id.tv_wallet_current_balance, R.id.tv_wallet_consume_remark},
                        "reportName", "shoppingExpenditure", "cookingExpenditure", "expenditureSubtotal",
                        "currentBalance", "consumeRemark"),
                new Spec(R.id.found_item_study, R.id.lv_prisoner_study, 6, "学习",
                        new int[]{R.id.tv_study_item_date, R.id.tv_study_ideology, R.id.tv_study_culture,
                                R.id.tv_study_tech, R.id.tv_study_cert},
                        "reportName", "sxjyScore", "whjyScore", "jsjyScore", "technicalCertificate"),
                new Spec(R.id.found_item_family_meeting, R.id.lv_prisoner_family_meeting, 7, "家属会见",
                        new int[]{R.id.tv_fm_item_date, R.id.tv_family_meeting_date,
                                R.id.tv_family_meeting_count_remain, R.id.tv_stop_meeting_reason},
                        "reportName", "meetingDate", "meetingCountRemain", "stopMeetingReason"),
        };
    }

    @Test
    public void overviewShowsPrisonerAndSevenCards() throws Exception {
        MainActivity main = startLoggedIn(MOBILE, "123456");
        final View page = openFoundTab(main);
        JsonObject outline = serverOutline();

        View basic = page.findViewById(R.id.found_item_basic);
        assertEquals("张伟", text(basic, R.id.tv_found_item_name));
        assertEquals(PRISONER, text(basic, R.id.tv_found_item_code));
        assertEquals(s(outline, "regionName"), text(basic, R.id.tv_found_item_district));
        assertEquals(s(outline, "subregionName"), text(basic, R.id.tv_found_item_subdistrict));

        // Eight slots let dataType 1 to 7 index directly, with slot 0 unused; a dataType above 7
        // would throw ArrayIndexOutOfBoundsException.
        JsonObject[] byType = new JsonObject[8];
        for (JsonElement e : outline.getAsJsonArray("outline")) {
            byType[e.getAsJsonObject().get("dataType").getAsInt()] = e.getAsJsonObject();
        }
        // Expected subtitle per dataType, built from that type's outline entry: for example,
        // currentMonthScore 5 and totalScore 30 give 本月获得5分，累计30分， followed by praises. Work (3)
        // expects an empty subtitle, and slot 0 is unused; a missing field would come through s()
        // as null and read "null".
        String[] subtitles = {null,
                "本月获得" + s(byType[1], "currentMonthScore") + "分，累计" + s(byType[1], "totalScore") + "分，"
                        + s(byType[1], "praises"),
                "本月减刑情况" + s(byType[2], "reducePenalty"),
                "",
                "本月处遇等级为" + s(byType[4], "treatmentGrade"),
                "本月累计支出" + s(byType[5], "expenditureSubtotal") + "元，当前余额" + s(byType[5], "currentBalance") + "元",
                "本月思想分" + s(byType[6], "sxjyScore") + "，文化分" + s(byType[6], "whjyScore") + "，技术分"
                        + s(byType[6], "jsjyScore"),
                "本月可会见日期" + s(byType[7], "meetingDate") + "，剩余会见" + s(byType[7], "meetingCountRemain") + "次"};
        for (Spec spec : specs()) {
            View card = page.findViewById(spec.card);
            assertEquals(spec.title, text(card, R.id.tv_found_item_title));
            // The spec's title leads each failure message so a mismatch names its card.
            assertEquals(spec.title, s(byType[spec.type], "reportName"), text(card, R.id.tv_found_item_date));
            assertEquals(spec.title, subtitles[spec.type], text(card, R.id.tv_found_item_subtitle));
        }
        // The commutation card shows the latest month that has a commutation, not the latest month.
        assertEquals("减刑4个月", s(byType[2], "reducePenalty"));
        // Compared as plain strings, the commutation entry's reportName must sort before the score
        // entry's.
        assertTrue(s(byType[2], "reportName").compareTo(s(byType[1], "reportName")) < 0);
    }

    @Test
    public void sevenListsOpenFromTheirCards() throws Exception {
        MainActivity main = startLoggedIn(MOBILE, "123456");
        View page = openFoundTab(main);
        JsonObject outline = serverOutline();
        for (Spec spec : specs()) {
            // Each card tap starts one screen, and getNextStartedActivity removes it from the
            // queue, so every pass reads only its own intent.
            page.findViewById(spec.card).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(spec.title, PRISONER, next.getStringExtra("PRISONER_ID"));
            Activity list = openList(next, spec);
            assertEquals(spec.title, ((TextView) list.findViewById(R.id.title)).getText().toString());
            // The list screens share a title bar whose ok_btn must stay hidden.
            assertEquals(View.GONE, list.findViewById(R.id.ok_btn).getVisibility());

            // Only page 0 is compared; the row count must equal the server page size, and the
            // first row is checked field by field through the Spec pairs.
            JsonArray rows = serverPage(spec.type, 0);
            assertEquals(spec.title, rows.size(), dataRows(list, spec));
            View first = row(list, spec, 0);
            for (int i = 0; i < spec.ids.length; i++) {
                assertEquals(spec.title + " " + spec.fields[i], s(rows.get(0).getAsJsonObject(), spec.fields[i]),
                        text(first, spec.ids[i]));
            }
            // The wallet screen's bank name and number come from the outline, not from the page
            // rows.
            if (spec.type == 5) {
                assertEquals(s(outline, "bankName"), text(list.getWindow().getDecorView(), R.id.tv_wallet_bank_name));
                assertEquals(s(outline, "bankNumber"), text(list.getWindow().getDecorView(), R.id.tv_wallet_bank_number));
            }
            if (spec.type == 6) {
                JsonObject r = rows.get(0).getAsJsonObject();
                // The examination line joins three type and score pairs, each with a space inside
                // it, separated by the full-width comma.
                assertEquals(s(r, "course1Type") + " " + s(r, "course1Score") + "，" + s(r, "course2Type") + " "
                        + s(r, "course2Score") + "，" + s(r, "course3Type") + " " + s(r, "course3Score"),
                        text(first, R.id.tv_study_examination));
                // An empty award hides its whole line.
                assertEquals("", s(r, "competitionAward"));
                assertEquals(View.GONE, first.findViewById(R.id.ll_study_competition).getVisibility());
            }
            // Cancel must finish the screen, so the next pass starts from the overview again.
            list.findViewById(R.id.cancel_btn).performClick();
            assertTrue(spec.title, list.isFinishing());
        }
    }

    @Test
    public void pagingLoadsMoreStopsAtTheEndAndRefreshStartsOver() throws Exception {
        Spec score = specs()[0];
        Activity list = openList(listIntent(ScoreActivity.class, PRISONER), score);
        ListView lv = (ListView) list.findViewById(score.list);
        JsonArray page0 = serverPage(1, 0), page1 = serverPage(1, 1);
        // The test needs a full page 0 and a short page 1; the short page is what marks the end of
        // the list.
        assertEquals(10, page0.size());
        assertTrue(page1.size() > 0 && page1.size() < 10);
        assertEquals(10, dataRows(list, score));
        // While more pages may follow, the footer invites loading more.
        assertEquals("查看更多", footerText(lv));

        // Tapping the footer loads page 1; a short page ends the list.
        loadMore(list, score, 10 + page1.size());
        assertEquals(s(page1.get(0).getAsJsonObject(), "reportName"), text(row(list, score, 10), R.id.tv_score_item_date));
        assertEquals("没有更多数据了", footerText(lv));
        // The pull header's last refresh time, in the form yyyy-MM-dd HH:mm.
        assertTrue(text(list.getWindow().getDecorView(), R.id.xlistview_header_time)
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        // At the end, the footer no longer loads.
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        // A tap at the end must not start a request, so the progress bar stays invisible.
        assertEquals(View.INVISIBLE, lv.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
        assertEquals("没有更多数据了", footerText(lv));
        // Advances the looper 1100 ms for delayed work, gives any network thread 300 ms of real
        // time, then idles once more; an unchanged row count shows no further page arrived.
        idleFor(1100);
        Thread.sleep(300);
        waitFor("idle", () -> true);
        assertEquals(10 + page1.size(), dataRows(list, score));
        assertEquals("没有更多数据了", footerText(lv));

        // Pulling down refreshes: back to page 0 only, the footer loads again, and page 1 follows.
        pullDown(lv);
        idleFor(1000);
        // A refresh replaces the rows with page 0 only, rather than adding them to the rows
        // already shown.
        waitFor("the refreshed page 0", () -> dataRows(list, score) == 10);
        assertEquals(s(page0.get(0).getAsJsonObject(), "reportName"), text(row(list, score, 0), R.id.tv_score_item_date));
        assertEquals("查看更多", footerText(lv));
        // After the refresh the footer loads page 1 again, so the end state was reset.
        loadMore(list, score, 10 + page1.size());

        // A single short first page ends the list at once (two commutations).
        Spec comm = specs()[1];
        // Commutation has only two records, so its first page is short and the footer shows the
        // end at once.
        Activity commList = openList(listIntent(CommutationActivity.class, PRISONER), comm);
        assertEquals(serverPage(2, 0).size(), dataRows(commList, comm));
        assertEquals("没有更多数据了", footerText((ListView) commList.findViewById(comm.list)));
    }

    @Test
    public void listOpenedBeforeTheOverviewLoadedShowsTheServerMessage() throws Exception {
        MainActivity main = startLoggedIn(MOBILE, "123456");
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        // Tab 2 is the found tab, selected here without idling so the outline answer is held back.
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        // The fragment comes up and queues its outline request; its answer is not delivered yet.
        main.getSupportFragmentManager().executePendingTransactions();
        // The root is kept now so the later wait can read the overview once it fills in.
        View page = main.findViewById(R.id.found_item_study).getRootView();
        main.findViewById(R.id.found_item_study).performClick();
        Intent early = shadowOf(main).getNextStartedActivity();
        // Before the outline arrives the card has no prisoner id to pass.
        assertNull(early.getStringExtra("PRISONER_ID"));

        Spec study = specs()[5];
        final Activity list = Robolectric.buildActivity(StudyActivity.class, early).setup().get();
        // With no id, the server answers with its message, which is shown as a toast, and no rows
        // are added.
        waitFor("the server's message", () -> "服刑人员不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, dataRows(list, study));

        // Once the overview has arrived, the same card opens the prisoner's records.
        waitFor("the outline", () -> texts(page).contains("张伟"));
        main.findViewById(R.id.found_item_study).performClick();
        Intent later = shadowOf(main).getNextStartedActivity();
        assertEquals(PRISONER, later.getStringExtra("PRISONER_ID"));
        openList(later, study);
    }

    @Test
    public void loadMoreOrRefreshBeforeTheLastAnswerShowsEachPageOnce() throws Exception {
        Class<?>[] screens = {ScoreActivity.class, CommutationActivity.class, WorkActivity.class,
                TreatmentActivity.class, WalletActivity.class, StudyActivity.class, FamilyMeetingActivity.class};
        // One network thread, so the answers come back in the order the requests went out.
        RequestQueue queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1);
        // Counts each request the queue finishes, so the waits below know both answers have been
        // handled.
        final AtomicInteger answers = new AtomicInteger();
        queue.addRequestFinishedListener(r -> answers.incrementAndGet());
        queue.start();
        // The screens use this static queue; it is swapped for the single-thread one and restored
        // in the finally block so later tests get the original.
        Object shared = ReflectionHelpers.getStaticField(BaseActivity.class, "sRequestQueue");
        ReflectionHelpers.setStaticField(BaseActivity.class, "sRequestQueue", queue);
        try {
            for (Spec spec : specs()) {
                if (spec.type == 2) continue; // a single short page
                final Activity list = openList(listIntent(screens[spec.type - 1], PRISONER), spec);
                // The cast holds only if the list screen implements the listener itself, which
                // lets the test call its paging callbacks directly.
                XListView.IXListViewListener l = (XListView.IXListViewListener) list;
                // A refresh while page 1 is on its way: page 0 alone, in order.
                answers.set(0);
                l.onLoadMore();
                // The page 1 answer returns first, then page 0's; the list must end with page 0's
                // ten rows, not with page 1 added to them.
                l.onRefresh();
                idleFor(1000);
                waitFor("two answers", () -> answers.get() == 2);
                assertEquals(spec.title, 10, dataRows(list, spec));
                assertEquals(spec.title, s(serverPage(spec.type, 0).get(0).getAsJsonObject(), spec.fields[0]),
                        text(row(list, spec, 0), spec.ids[0]));
                // Load-more twice before the first answer: page 1 once.
                answers.set(0);
                l.onLoadMore();
                // Two load-mores before any answer: after both answers the rows must be page 0
                // plus page 1 once, e.g. 10 + 4 for a four-row page 1.
                l.onLoadMore();
                idleFor(1000);
                waitFor("two answers", () -> answers.get() == 2);
                assertEquals(spec.title, 10 + serverPage(spec.type, 1).size(), dataRows(list, spec));
            }
        } finally {
            ReflectionHelpers.setStaticField(BaseActivity.class, "sRequestQueue", shared);
            // Stops the queue's network thread so it does not outlive the test.
            queue.stop();
        }
    }

    // ------------------------------------------------------------------ helpers

    private static View openFoundTab(MainActivity main) throws Exception {
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        // Idles so the tab switch completes before the current tab is checked.
        idleFor(100);
        assertEquals(2, tabs.getCurrentTab());
        final View page = main.findViewById(R.id.found_item_basic).getRootView();
        // The overview is filled from the network, so the wait lasts until the prisoner's name
        // appears.
        waitFor("the prisoner overview", () -> texts(page).contains("张伟"));
        return page;
    }

    private static Intent listIntent(Class<?> c, String prisonerId) {
        return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("PRISONER_ID", prisonerId);
    }

    /** Builds the list screen from the intent and waits for its first page. */
    private static Activity openList(Intent intent, final Spec spec) throws Exception {
        // The screen class is taken from the intent's component, so one helper builds any of the
        // seven lists.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        final Activity a = Robolectric.buildActivity(c, intent).setup().get();
        // Waits for at least one data row; a list whose first page is empty would time out here.
        waitFor("rows of " + spec.title, () -> dataRows(a, spec) > 0);
        idleFor(100);
        return a;
    }

    /**
     * Taps the footer, runs the delayed work, then waits for an exact total, so too many rows fail
     * just as too few do.
     */
    private static void loadMore(final Activity list, final Spec spec, final int rows) throws Exception {
        ListView lv = (ListView) list.findViewById(spec.list);
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        idleFor(1000);
        waitFor(rows + " rows", () -> dataRows(list, spec) == rows);
        idleFor(100);
    }

    private static int dataRows(Activity a, Spec spec) {
        ListView lv = (ListView) a.findViewById(spec.list);
        // The adapter count includes the XListView's header and footer views; for example, 10 rows
        // with one header and one footer give 12, and this returns 10.
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    /** The shown row view of data row i (scrolled into view). */
    private static View row(Activity a, Spec spec, int i) {
        ListView lv = (ListView) a.findViewById(spec.list);
        int pos = lv.getHeaderViewsCount() + i;
        if (pos < lv.getFirstVisiblePosition() || pos > lv.getLastVisiblePosition()) {
            lv.setSelection(pos);
            idleFor(100);
        }
        View v = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        assertNotNull("row " + i + " of " + spec.title, v);
        return v;
    }

    private static String footerText(ListView lv) {
        TextView hint = (TextView) lv.findViewById(R.id.xlistview_footer_hint_textview);
        // The hint must be visible, so a hidden footer fails here rather than reporting stale
        // text.
        assertEquals(View.VISIBLE, hint.getVisibility());
        return hint.getText().toString();
    }

    /** A finger drag down the list from its top, then release. */
    private static void pullDown(ListView lv) {
        // Every event shares the down time t with rising event times. The finger goes down at y
        // 20, moves in 40 px steps from 60 to 420, and lifts at 420 after 500 ms, a 400 px drag
        // from the top of the list.
        long t = SystemClock.uptimeMillis();
        lv.setSelection(0);
        idleFor(100);
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
        for (int y = 60; y <= 420; y += 40) {
            lv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 420, 0));
    }

    private static String text(View root, int id) {
        View v = root.findViewById(id);
        // A missing view fails with its id; a view that is not a TextView throws
        // ClassCastException on the next line.
        assertNotNull("view " + id, v);
        return ((TextView) v).getText().toString();
    }

    /**
     * Returns null for an absent key or JSON null; numbers come back as their text, e.g. 5 as "5".
     */
    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject serverOutline() throws Exception {
        // The app's own API path, posted through the admin helper as a form with the mobile
        // number; resultCode 0 is required before data is used.
        JsonObject r = JsonParser.parseString(admin("/prs/api/PrisonerData/GetPrisonerDataOutline", "mobile", MOBILE))
                .getAsJsonObject();
        assertEquals(0, r.get("resultCode").getAsInt());
        return r.getAsJsonObject("data");
    }

    private static JsonArray serverPage(int type, int pageIndex) throws Exception {
        // Asks for ten rows of the given page, counting pages from 0, the same page size the
        // screens are expected to use.
        JsonObject r = JsonParser.parseString(admin("/prs/api/PrisonerData/GetPrisonerData", "prisonerId", PRISONER,
                "dataType", String.valueOf(type), "pageIndex", String.valueOf(pageIndex), "count", "10")).getAsJsonObject();
        assertEquals(0, r.get("resultCode").getAsInt());
        return r.getAsJsonArray("data");
    }
}
