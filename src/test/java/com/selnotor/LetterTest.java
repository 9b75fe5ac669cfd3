/*
 * Robolectric tests of the "信件" tab. openLetters from LettersTestBase logs in and waits for the
 * first page. The tests then drive the list through its footer, item clicks and dialogs, and check
 * both the server's records (assertMoney, serverLetter) and the app's own state (mails,
 * assertLocalMoney). Rows are read by asking the adapter for new views, so checks do not depend on
 * which rows are laid out. Reading an unread received letter follows a fixed order: the price
 * dialog or the recharge offer, the charge, then ImagePagerActivity with the letter. Sent and
 * already read letters open at once.
 */
package com.selnotor;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnotor.model.MailResult;
import com.selnotor.photo.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "信件" tab: the letter list, reading a paid letter, the letter viewer and its evaluation. */
public class LetterTest extends LettersTestBase {

    private static View row(PullToRefreshListView lv, int i) {
        ListView list = lv.getRefreshableView();
        // A null convertView makes the adapter build and bind a new view for position i.
        return list.getAdapter().getView(i, null, list);
    }

    private static String person(View row) {
        return ((TextView) row.findViewById(R.id.tv_send_person)).getText().toString();
    }

    /** The state badge of a sent row: its drawable, or 0 when hidden. */
    private static int badge(View row) {
        ImageView v = (ImageView) row.findViewById(R.id.iv_letter_state);
        // getCreatedFromResId gives the resource the drawable was made from, so badges are
        // compared with R.drawable ids. A badge that is not VISIBLE counts as 0.
        return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
    }

    private static List<Integer> ids(List<MailResult> mails) {
        List<Integer> out = new ArrayList<Integer>();
        for (MailResult m : mails) out.add(m.getMailId());
        return out;
    }

    private static ImageView picture(View row) {
        return (ImageView) row.findViewById(R.id.iv_send_photo);
    }

    /** Lets pictures on their way arrive (of loads of one picture running together, the image loader delivers only the first). */
    private static void settle() throws Exception {
        // Waits a second of real time, the same as the home tests' settle, so image loads that are
        // running can finish.
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
    }

    /** The footer's label row, which loads the next page when tapped. */
    private static View footer(PullToRefreshListView lv) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getRefreshableView().getAdapter();
        // The last adapter position is the footer. HeaderViewListAdapter returns the footer view
        // itself, so later changes to its text can be seen through it.
        return a.getView(a.getCount() - 1, null, lv.getRefreshableView());
    }

    /** Pulls from the end (the footer's label row) and waits until that load has finished. */
    private static void pullFromEnd(PullToRefreshListView lv) throws Exception {
        final View footer = footer(lv);
        // The footer label goes back to "上拉加载更多" only once the requested page has been handled,
        // which is what the wait looks for.
        click(footer);
        waitFor("the next page", () -> texts(footer).contains("上拉加载更多"));
    }

    @Test
    public void letterListPagesByFiveWithStateBadgesAndSenders() throws Exception {
        PullToRefreshListView lv = openLetters("13800000001", "123456", 5);
        // newest first: two unread received, then sent letters in states 1, 5 and 3 (the last with a picture)
        assertEquals(java.util.Arrays.asList(5, 4, 3, 9, 8), ids(mails(lv)));
        assertEquals("张伟", person(row(lv, 0)));
        View waiting = row(lv, 2);
        assertEquals("我", person(waiting));
        assertEquals(mails(lv).get(2).getContent(), ((TextView) waiting.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(R.drawable.img_waiting_for_check, badge(waiting));
        assertEquals(R.drawable.img_reject, badge(row(lv, 3)));
        assertEquals(0, badge(row(lv, 4)));

        pullFromEnd(lv);
        // Pages hold five letters: the second page adds 7, 2 and 1, for eight in all.
        assertEquals(java.util.Arrays.asList(5, 4, 3, 9, 8, 7, 2, 1), ids(mails(lv)));
        assertEquals(0, badge(row(lv, 5)));
        assertEquals("张伟", person(row(lv, 6)));
        assertEquals(R.drawable.img_printed, badge(row(lv, 7)));

        pullFromEnd(lv); // past the end: nothing more
        // A pull past the last letter adds nothing, and no letter is repeated.
        assertEquals(8, mails(lv).size());
    }

    @Test
    public void noPageIsLostOrAddedTwiceAfterAReloadOrARefusedPull() throws Exception {
        PullToRefreshListView lv = openLetters("13800000001", "123456", 5);
        // The page-1 load is still running when refreshLetter reloads from the start. The final
        // ids must show each letter exactly once.
        click(footer(lv)); // page 1 is on its way when the list reloads
        com.selnotor.utils.Global.gLetterFragment.refreshLetter();
        waitFor("the reload", () -> texts(footer(lv)).contains("上拉加载更多") && mails(lv).size() >= 5);
        // An unknown user makes the server refuse the next pull. The real user is put back before
        // the last pull, which must fetch the missing page.
        com.selnotor.utils.Global.username = "13899999999"; // the server refuses the next pull
        pullFromEnd(lv);
        com.selnotor.utils.Global.username = "13800000001";
        pullFromEnd(lv);
        assertEquals(java.util.Arrays.asList(5, 4, 3, 9, 8, 7, 2, 1), ids(mails(lv)));
    }

    @Test
    public void aReceivedRowShowsOnlyItsOwnLettersPicture() throws Exception {
        PullToRefreshListView lv = openLetters("13800000001", "123456", 5);
        clickItem(lv.getRefreshableView(), 1); // letter 4: received, unread, one picture
        press(newDialog("the price", null), AlertDialog.BUTTON_POSITIVE);
        // State "7" marks a read letter, so the payment has gone through before the pictures are
        // loaded.
        waitFor("the letter read", () -> "7".equals(mails(lv).get(1).getState()));
        settle();
        ListView list = lv.getRefreshableView();
        View recycled = row(lv, 1); // letter 4's picture is on its way when the row is drawn again
        // The row for letter 4 is rebound to letter 5 while letter 4's picture may still be
        // loading. The late picture must not land in it.
        list.getAdapter().getView(0, recycled, list); // for letter 5, without picture
        settle();
        assertNull(picture(recycled).getDrawable());
        View own = row(lv, 1); // the thumbnail is smaller than the 400 by 300 crop
        // Waits until the thumbnail has been set as a BitmapDrawable. Rebinding the row to letter
        // 5 must then clear it.
        waitFor("the picture", () -> picture(own).getDrawable() instanceof BitmapDrawable);
        list.getAdapter().getView(0, own, list);
        assertNull(picture(own).getDrawable());
    }

    @Test
    public void readingAnUnreadLetterAsksThePriceChargesOnceAndOpensIt() throws Exception {
        PullToRefreshListView lv = openLetters("13800000001", "123456", 5);
        MailResult unread = mails(lv).get(0);
        // State "6" is an unread received letter, which costs money to open.
        assertEquals("6", unread.getState());

        clickItem(lv.getRefreshableView(), 0);
        AlertDialog confirm = newDialog("the price to read", null);
        assertEquals("阅读此信件将花费1元，确定阅读吗？", message(confirm));
        // Cancelling starts no activity and leaves the server balance at 74.50.
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertMoney("74.50", "13800000001");

        clickItem(lv.getRefreshableView(), 0);
        // Passing the first dialog as before makes the wait take only the newly shown dialog.
        // Accepting costs 1, leaving 73.50 on the server and in the app.
        press(newDialog("the price again", confirm), AlertDialog.BUTTON_POSITIVE);
        waitFor("the letter viewer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(unread.getContent(), viewer.getStringExtra("letter_content"));
        // Letter 5 has no pictures, so the viewer gets an empty URL list.
        assertTrue(viewer.getStringArrayListExtra("image_urls").isEmpty());
        assertMoney("73.50", "13800000001");
        assertLocalMoney("73.50");
        assertEquals("7", serverLetter("13800000001", unread.getMailId()).getString("state"));
        assertEquals("7", mails(lv).get(0).getState());

        // read now: opens at once, no price asked, nothing charged
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        clickItem(lv.getRefreshableView(), 0);
        assertEquals(ImagePagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The latest dialog is still the old one, so no price dialog was shown for a letter that
        // has been read.
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
        assertMoney("73.50", "13800000001");
    }

    @Test
    public void readingWithoutEnoughMoneyOffersRechargeAndChargesNothing() throws Exception {
        // the local balance 0.50 is below the price 1.00: no price dialog, straight to "recharge?"
        PullToRefreshListView lv = openLetters("13800000004", "654321", 1);
        // The app's local balance of 0.50 is below the price of 1.00, so it offers a recharge
        // without asking the price.
        clickItem(lv.getRefreshableView(), 0);
        AlertDialog lack = newDialog("the lack of money", null);
        assertEquals("余额不足，是否前往充值？", message(lack));
        press(lack, AlertDialog.BUTTON_POSITIVE);
        assertEquals(RechargeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertMoney("0.50", "13800000004");
        // Letter 6 stays unread and the balance stays at 0.50.
        assertEquals("6", serverLetter("13800000004", 6).getString("state"));

        // the server refuses (its balance fell since the login): the same dialog, the letter stays closed
        lv = openLetters("13800000001", "123456", 5);
        // The server balance drops to 0.20 after login while the app still holds 74.50. The price
        // dialog therefore shows, and the server then refuses the charge.
        admin("/admin/balance", "mobile", "13800000001", "money", "0.20");
        clickItem(lv.getRefreshableView(), 0);
        // Passing lack as before skips the recharge dialog left from the first half of the test.
        AlertDialog confirm = newDialog("the price", lack);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        assertEquals("余额不足，是否前往充值？", message(newDialog("the refusal", confirm)));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertMoney("0.20", "13800000001");
        assertEquals("6", serverLetter("13800000001", 5).getString("state"));
        assertEquals("6", mails(lv).get(0).getState());
    }

    @Test
    public void letterViewerShowsTextAndPicturesAndTakesAnEvaluation() throws Exception {
        PullToRefreshListView lv = openLetters("13800000001", "123456", 5);
        // Position 4 is letter 8, which was sent and has one picture, so it opens without a dialog
        // or a charge.
        MailResult sent = mails(lv).get(4); // sent, with one picture: opens free
        clickItem(lv.getRefreshableView(), 4);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        idleFor(100);
        List<String> shown = texts(pager);
        // The pager counter starts at "1/2" and reads "2/2" after moving to item 1. The choose
        // check box stays hidden in this viewer.
        assertTrue(shown.toString(), shown.contains("信件详情") && shown.contains("去评价") && shown.contains("1/2"));
        assertTrue(shown.contains(sent.getContent()));
        ((ViewPager) pager.findViewById(R.id.pager)).setCurrentItem(1);
        idleFor(100);
        assertTrue(texts(pager).contains("2/2"));
        assertEquals(View.GONE, pager.findViewById(R.id.pager).findViewById(R.id.cb_choose).getVisibility());
        assertMoney("74.50", "13800000001");

        click(pager.findViewById(R.id.ok_btn)); // 去评价
        EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class,
                shadowOf(pager).getNextStartedActivity()).setup().get();
        // Submitting without a rating only shows a toast and keeps the screen open.
        click(evaluate.findViewById(R.id.ok_btn));
        assertEquals("请先选择评分", ShadowToast.getTextOfLatestToast());
        assertFalse(evaluate.isFinishing());
        ((RatingBar) evaluate.findViewById(R.id.rb_evaluate)).setRating(4);
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("信收到了，很快");
        click(evaluate.findViewById(R.id.ok_btn));
        assertTrue(evaluate.isFinishing());
        assertEquals("感谢您的评价", ShadowToast.getTextOfLatestToast());
        // The rating and text go into the "evaluate" preferences, opened with mode 0 (private).
        assertEquals(4, evaluate.getSharedPreferences("evaluate", 0).getInt("evaluate_star", 0));
        assertEquals("信收到了，很快", evaluate.getSharedPreferences("evaluate", 0).getString("evaluate_content", ""));
    }
}
