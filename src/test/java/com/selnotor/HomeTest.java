/*
 * Robolectric tests of the home tab and the news screens it opens. Each test builds MainActivity
 * or a news activity, waits for the asynchronous server answers with waitFor and idleFor from
 * AppTestBase, then checks tab titles, view visibility, list rows, toasts and the intents the app
 * started. The helpers share the main field, so startHome or a direct build must run before tabs,
 * tapTab or fragment. Tests that change Global.prisonId or the stored refresh time in SPUtils set
 * those values just before the step that reads them.
 */
package com.selnotor;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotor.news.AnnounceFragment;
import com.selnotor.news.MoreItemsActivity;
import com.selnotor.news.NewsDetailActivity;
import com.selnotor.news.NewsHomeFragment;
import com.selnotor.news.NewsOtherFragment;
import com.selnotor.sp.SPUtils;
import com.selnotor.utils.Global;
import com.selnotor.view.xListView.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: column tabs and offline refresh, the "热门" page, column lists, article detail, announcements. */
public class HomeTest extends AppTestBase {

    /**
     * The preference key where the article lists keep their last refresh time; the refresh tests
     * preset it to decide what the header label shows.
     */
    private static final String REFRESH_KEY = "home_page_more_items_update_time";
    /**
     * The tab titles in order for the default prison: the two tabs that stay when the prison is
     * unknown, then the three server columns.
     */
    private static final List<String> ALL_TABS = Arrays.asList("热门", "公告", "狱务公开", "法律法规", "帮教动态");

    /**
     * Set by startHome or by a test directly; tabs, tapTab and fragment all read it, so they fail
     * if called before it is set.
     */
    private MainActivity main;

    private MainActivity startHome(int tabs) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab count tells the answers apart: 5 when the server sent its columns, 2 when only
        // the two tabs that are always there exist. The 300 ms settle lets later answers, such as
        // the page content, arrive too.
        waitFor(tabs + " column tabs", () -> tabs().size() == tabs);
        settle(300);
        return main;
    }

    /** Runs the main looper for a while of real time (network answers may still come in). */
    private static void settle(long millis) throws Exception {
        // Wall-clock time, not the Robolectric clock, because answers come in from real network
        // threads.
        long end = System.currentTimeMillis() + millis;
        waitFor("time", () -> System.currentTimeMillis() > end);
        idleFor(100);
    }

    private List<String> tabs() {
        return texts(main.findViewById(R.id.viewpagertab));
    }

    private void tapTab(int index) {
        // The tab strip's first child holds one view per tab, so index 0 is "热门", 1 is "公告" and 3
        // is "法律法规".
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.viewpagertab)).getChildAt(0);
        strip.getChildAt(index).performClick();
        idleFor(100);
    }

    private <T extends Fragment> T fragment(Class<T> type, String columnId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A null columnId takes the first fragment of the type. Otherwise the id is compared
            // with the argument that the pager item stored.
            if (type.isInstance(f) && (columnId == null
                    || columnId.equals(f.getArguments().getString("FragmentPagerItem:ColumnId")))) {
                return type.cast(f);
            }
        }
        // Fails the test with the missing type and column in the message, rather than returning
        // null.
        throw new AssertionError("no " + type.getSimpleName() + " " + columnId);
    }

    private static Intent nextStarted() {
        // getNextStartedActivity consumes the intent, so each call yields the next started
        // activity and never the same one twice.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static int rows(ListView list) {
        // The XListView wraps its adapter to add a header and a footer; the wrapped adapter counts
        // only the article rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The texts of the XListView's article rows (between its header and footer). */
    private static List<String> rowTexts(ListView list) {
        List<String> out = new java.util.ArrayList<>();
        // Child 0 is the pull header, so the article rows are children 1 to rows(list); each row
        // adds its title and then its date.
        for (int i = 1; i <= rows(list); i++) out.addAll(texts(list.getChildAt(i)));
        return out;
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    private static void pull(View list) {
        // All four events share the down time t. The finger moves 400 px from y 100 to y 500 and
        // is lifted there, far enough to pull the header out and trigger a reload.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 120, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 50, 500, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 50, 500, 0));
    }

    /** Pulls to refresh, lets the 1 s delay pass, waits for the reloaded list; returns the refresh time shown. */
    private static String refresh(ListView list) throws Exception {
        // A one-element array, because the anonymous observer can only change a value held through
        // a final reference.
        final int[] changes = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        pull(list);
        // The one-second idle covers the list's delay before it reloads. The wait then needs at
        // least one onChanged from the adapter.
        idleFor(1000);
        waitFor("the reloaded list", () -> changes[0] > 0);
        idleFor(100);
        // The header label shows the time of the previous refresh, as the columnTab test checks
        // with a preset value.
        return ((TextView) list.findViewById(R.id.xlistview_header_time)).getText().toString();
    }

    @Test
    public void columnTabsComeFromTheServerOnce() throws Exception {
        startHome(5);
        assertEquals(ALL_TABS, tabs());
        TextView title = (TextView) main.findViewById(R.id.tv_title);
        assertEquals("首页", title.getText().toString());
        title.performClick();
        // Tapping the title raises a toast with the text "1.0".
        assertEquals("1.0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPrisonShowsOnlyTheFixedTabsAndTheServerMessage() throws Exception {
        // The server does not know prison 2. The finally block puts back prison 1 so that later
        // tests see the default columns.
        Global.prisonId = 2;
        try {
            startHome(2);
            // startHome only proves that two tabs exist. Waiting for the toast makes sure the
            // server's refusal has arrived before the tabs are checked.
            waitFor("the server's message", () -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(Arrays.asList("热门", "公告"), tabs());
            assertEquals("监狱不存在", ShadowToast.getTextOfLatestToast());
        } finally {
            Global.prisonId = 1;
        }
    }

    @Test
    public void offlineHomeShowsRefreshButtonThatReloadsOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the home screen starts offline: the header and pager are hidden
        // and the image and refresh button are shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = main.findViewById(R.id.header), pager = main.findViewById(R.id.viewpager);
        View image = main.findViewById(R.id.imageAnim), refresh = main.findViewById(R.id.btFresh1);
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick(); // still offline: nothing changes
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // A connected Wi-Fi network. The next click swaps the offline views for the header and
        // pager at once, while the tabs come later, so they are waited for.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        refresh.performClick();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.GONE, image.getVisibility());
        assertEquals(View.GONE, refresh.getVisibility());
        waitFor("the column tabs", () -> tabs().equals(ALL_TABS));
    }

    @Test
    public void hotPageShowsBannerAndColumnGroupsAndOpensMore() throws Exception {
        startHome(5);
        View page = fragment(NewsHomeFragment.class, null).getView();
        ViewPager banner = (ViewPager) page.findViewById(R.id.pic_viewpager);
        ListView groups = (ListView) page.findViewById(R.id.lv_content);
        // Three banner pages and three column groups must both have arrived before the rows can be
        // read.
        waitFor("banner and groups", () -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3
                && groups.getAdapter().getCount() == 3);
        idleFor(100);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_hot_articles).getVisibility());
        List<String> first = texts(groups.getChildAt(0));
        // The first group's row reads: column title, the "更多>" link, then three article titles,
        // each followed by its month-day date.
        assertEquals(Arrays.asList("狱务公开", "更多>", "北山监狱召开2026年度狱务公开工作会议", "12-12",
                "监狱开展服刑人员家属开放日活动", "11-28", "监狱通报第三季度减刑假释情况", "10-15"), first);

        banner.getChildAt(0).performClick(); // the newest hot article
        // Banner page 0 opens article id 1.
        assertEquals("1", nextStarted().getStringExtra("articleId"));

        groups.getChildAt(0).findViewById(R.id.all).performClick();
        Intent more = nextStarted();
        assertEquals(MoreItemsActivity.class.getName(), more.getComponent().getClassName());
        // The first group is column 1, and its "更多>" link passes that id to MoreItemsActivity.
        assertEquals("1", more.getStringExtra("columnId"));
        MoreItemsActivity column = Robolectric.buildActivity(MoreItemsActivity.class, more).setup().get();
        assertEquals("狱务公开", ((TextView) column.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) column.findViewById(R.id.lv_content);
        // Four rows, because the column also holds a draft that the server does not list.
        waitFor("the column's articles", () -> rows(list) == 4); // the draft is not listed
        idleFor(100);
        assertEquals("监区生活卫生条件改善工作完成", texts(list.getChildAt(4)).get(0));
        // An empty stored time. After the refresh the label must equal the newly stored time, and
        // the rows must be the same four.
        SPUtils.put(REFRESH_KEY, ""); // never refreshed: the label shows now
        String time = refresh(list);
        assertEquals(SPUtils.get(REFRESH_KEY, ""), time);
        assertEquals(4, rows(list));
        assertEquals("监区生活卫生条件改善工作完成", texts(list.getChildAt(4)).get(0));
        // Position 2 counts the header as 0, so this is the second article, id 2.
        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent detail = nextStarted();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", detail.getStringExtra("articleId"));
    }

    @Test
    public void columnTabListsArticlesAndPullToRefreshReloads() throws Exception {
        startHome(5);
        tapTab(3);
        // Tab 3 shows the fragment for column id 2.
        XListView list = (XListView) fragment(NewsOtherFragment.class, "2").getView().findViewById(R.id.lv_content);
        waitFor("the column's articles", () -> rows(list) == 3);
        idleFor(100);
        List<String> shown = Arrays.asList("《监狱法》关于会见和通信的规定解读", "12-01", "减刑假释的条件与程序", "11-10",
                "服刑人员的权利与义务", "10-01");
        assertEquals(shown, rowTexts(list));

        // A preset previous time. refresh returns it, and the stored value must then be a new
        // timestamp in yyyy-MM-dd HH:mm form.
        SPUtils.put(REFRESH_KEY, "2026-01-02 03:04");
        assertEquals("2026-01-02 03:04", refresh(list)); // the previous refresh's time
        assertEquals(3, rows(list)); // replaced, not appended
        assertEquals(shown, rowTexts(list));
        String stored = SPUtils.get(REFRESH_KEY, "");
        assertTrue(stored, stored.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertNotEquals("2026-01-02 03:04", stored);

        // Position 1 is the first article row after the header, article 6, which is the one the
        // detail test opens.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("6", nextStarted().getStringExtra("articleId"));
    }

    @Test
    public void articleDetailShowsTitleTimeAndBodyOrTheServerMessage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("articleId", "6")).setup().get();
        TextView title = (TextView) detail.findViewById(R.id.tv_article_title);
        waitFor("the article", () -> title.getText().length() > 0);
        assertEquals("《监狱法》关于会见和通信的规定解读", title.getText().toString());
        assertEquals("2026-12-01 09:00:00", ((TextView) detail.findViewById(R.id.tv_publish_time)).getText().toString());
        // The body comes in through loadDataWithBaseURL. Its image path must be absolute against
        // server().
        String body = shadowOf((WebView) detail.findViewById(R.id.wv_content)).getLastLoadDataWithBaseURL().data;
        assertTrue(body, body.contains("<p>《监狱法》关于会见和通信的规定解读</p>"));
        assertTrue(body, body.contains(server() + "/files/article_6.png"));

        // The reset clears earlier toasts, so the wait below is met only by this screen's message.
        ShadowToast.reset();
        NewsDetailActivity missing = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra("articleId", "99")).setup().get();
        waitFor("the server's message", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("文章不存在", ShadowToast.getTextOfLatestToast());
        // For an unknown article the title stays empty, and only the toast reports the error.
        assertEquals("", ((TextView) missing.findViewById(R.id.tv_article_title)).getText().toString());
    }

    @Test
    public void announcementTabListsAnnouncementsAndDetailCountsReads() throws Exception {
        startHome(5);
        tapTab(1);
        ListView list = (ListView) fragment(AnnounceFragment.class, null).getView().findViewById(R.id.lv_announce);
        waitFor("the announcements", () -> list.getAdapter().getCount() == 3);
        idleFor(100);
        assertEquals("关于2026年春节亲情会见安排的公告", texts(list.getChildAt(0)).get(0));
        assertEquals("监狱开放日活动通知", texts(list.getChildAt(2)).get(0));
        // Row 1 is the announcement whose detail is checked below.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent show = nextStarted();
        assertEquals(NewAnnounceShowActivity.class.getName(), show.getComponent().getClassName());

        // The same intent is opened twice. Each open raises the read count on the server by one,
        // 31 and then 32, while the title and text stay the same.
        for (String reads : new String[]{"阅读: 31", "阅读: 32"}) {
            NewAnnounceShowActivity detail = Robolectric.buildActivity(NewAnnounceShowActivity.class, show).setup().get();
            TextView count = (TextView) detail.findViewById(R.id.tv_review_cnt);
            waitFor("the read count", () -> count.getText().toString().startsWith("阅读"));
            assertEquals(reads, count.getText().toString());
            assertEquals("信件计费规则调整说明", ((TextView) detail.findViewById(R.id.anncounce_title)).getText().toString());
            assertTrue(((TextView) detail.findViewById(R.id.content)).getText().toString().startsWith("自12月1日起"));
        }
    }
}
