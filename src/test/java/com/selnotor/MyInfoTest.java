/*
 * Robolectric tests drive the logged-in "我的" tab and each screen it opens against a test server,
 * checking both what the screens show and what the server stores. Most tests log in through the
 * base class's loggedIn, then follow each click to the Intent it started (nextStarted) and open
 * that Intent as a real activity (open). Server replies arrive asynchronously, so assertions wait
 * behind waitFor or idleFor. The session lives in two places, the static Global fields and the
 * prefs store, so changes to the password or a log out are checked in both. Server-side effects
 * are read back with field and admin calls.
 */
package com.selnotor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.selnotor.login.LoginActivity;
import com.selnotor.model.FeedbackResult;
import com.selnotor.myinfo.contact.ContactListActivity;
import com.selnotor.myinfo.setting.AboutUsActivity;
import com.selnotor.myinfo.setting.FeedbackDetailActivity;
import com.selnotor.myinfo.setting.FeedbackListActivity;
import com.selnotor.myinfo.setting.MindBackActivity;
import com.selnotor.myinfo.setting.MyEditPwdActivity;
import com.selnotor.myinfo.setting.MySettingActivity;
import com.selnotor.myinfo.userinfo.ShowUserInfoActivity;
import com.selnotor.photo.ImageCropActivity;
import com.selnotor.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The "我的" tab: profile (avatar, nickname), settings and log out, password, feedback, about. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyInfoTest extends AccountTestBase {

    /**
     * Set only by myTab; a test that later pauses or resumes the main screen, or delivers a result
     * to it, must have called myTab first, or this stays null.
     */
    private ActivityController<MainActivity> main;

    /** Logs in as a later launch does and opens "我的"; returns its menu. */
    private ListView myTab(String mobile, String password) throws Exception {
        // Kept in the field so the test can later feed results to this same MainActivity and run
        // it through pause and resume.
        main = loggedIn(mobile, password);
        // Index 3 is the fourth tab, the one whose fragment holds info_list.
        tapTab(main.get(), 3);
        return (ListView) main.get().findViewById(R.id.info_list);
    }

    /**
     * Clicks the menu row at position and returns the Intent that click started, so callers can
     * assert its target or open it.
     */
    private Intent row(ListView menu, int position) {
        clickItem(menu, position);
        return nextStarted();
    }

    @Test
    public void myTabShowsTheUserAndItsFourRowsOpenTheirScreens() throws Exception {
        // Cleared first so the final assertion can only pass if clicking the contacts row set it
        // during this test.
        ContactListActivity.fromPage = "";
        ListView menu = myTab("13800000001", "123456");
        assertEquals("张建国", text(main.get(), R.id.nickname));
        idleFor(100);
        // The balance row contributes two texts, its label and the amount, so four rows yield five
        // strings; idleFor gives the balance time to load.
        assertEquals(Arrays.asList("个人资料", "设置", "我的余额", "74.50", "我的联系人"), texts(menu));

        Class<?>[] screens = {ShowUserInfoActivity.class, MySettingActivity.class, MyAccountValueActivity.class,
                ContactListActivity.class};
        // Row i must start screens[i]; the balance row, i == 2, also passes the amount it showed
        // as the "data" extra.
        for (int i = 0; i < screens.length; i++) {
            Intent next = is(screens[i], row(menu, i));
            if (i == 2) assertEquals("74.50", next.getStringExtra("data"));
        }
        assertEquals(ContactListActivity.fromMycontact, ContactListActivity.fromPage);
    }

    @Test
    public void profilePhotoIsPickedCroppedUploadedAndKeptByTheServer() throws Exception {
        ShowUserInfoActivity p = open(ShowUserInfoActivity.class, row(myTab("13800000001", "123456"), 0));
        assertEquals("张建国", text(p, R.id.nickname));
        assertEquals("13800000001", text(p, R.id.tv_username));

        // pickNothing clicks the photo row and returns the gallery Intent without answering it, so
        // the test can supply the picked image itself.
        Intent pick = pickNothing(p, R.id.photo_layout);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A real 400x300 PNG on disk gives the crop screen an actual image to decode.
        File photo = new File(app().getFilesDir(), "me.png");
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366AA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick result is only a content Uri; the profile screen turns it into a file path by
        // querying the DATA column. A RoboCursor registered for this Uri answers that query with
        // the PNG's path.
        Uri chosen = Uri.parse("content://gallery.test/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(p.getContentResolver()).setCursor(chosen, cursor);
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));

        // The resolved file path, not the Uri, is what the crop screen receives as "picturePath".
        Intent toCrop = shadowOf(p).getNextStartedActivity();
        assertEquals(photo.getPath(), toCrop.getStringExtra("picturePath"));
        ImageCropActivity crop = open(ImageCropActivity.class, toCrop);
        idleFor(100);
        // Confirming the crop ends the crop screen with result code 10085 and the cropped file's
        // path in "path".
        click(crop.findViewById(R.id.tv_ok));
        assertEquals(10085, shadowOf(crop).getResultCode());
        File cropped = new File(shadowOf(crop).getResultIntent().getStringExtra("path"));
        // Handing the crop result back to the profile screen is what starts the upload.
        shadowOf(p).receiveResult(toCrop, 10085, shadowOf(crop).getResultIntent());

        waitFor("the new avatar", () -> ("file://" + cropped.getPath()).equals(Global.familyData.getPicture()));
        // The server keeps the picture under /files/ by the name stored in the account's picture
        // field; an equal size shows it holds the cropped file rather than the original.
        HttpURLConnection served = (HttpURLConnection) new URL(server() + "/files/" + field("13800000001", "picture")).openConnection();
        assertEquals(200, served.getResponseCode());
        assertEquals(cropped.length(), served.getContentLength());
    }

    @Test
    public void nicknamePopupRefusesBadNamesThenSavesOnTheServerAndInTheHeader() throws Exception {
        // Kept so the profile's result can later be delivered to the main screen that asked for
        // it.
        Intent toProfile = row(myTab("13800000001", "123456"), 0);
        ShowUserInfoActivity p = open(ShowUserInfoActivity.class, toProfile);
        click(p.findViewById(R.id.nickname_layout));
        PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        EditText name = (EditText) pop.getContentView().findViewById(R.id.nickname);
        View save = pop.getContentView().findViewById(R.id.ok_btn);
        assertEquals("张建国", name.getText().toString());
        // An empty name gets its own message, checked before the format rule.
        name.setText("");
        clickToast(save, "名字不能为空");
        // A space, punctuation and an eleven-character name all fail the same rule; an underscore,
        // used below, passes it.
        for (String bad : new String[]{"小张 2", "小张!", "一二三四五六七八九十一"}) {
            name.setText(bad);
            clickToast(save, "昵称长度小于10位,且不能包含特殊字符");
        }
        // None of the refused attempts may reach the server.
        assertEquals("张建国", field("13800000001", "familyName"));

        name.setText("小张_2");
        click(save);
        // The popup closes only once the save has completed, so waiting for that is waiting for
        // the server.
        waitFor("the saved name", () -> !pop.isShowing());
        assertEquals("小张_2", text(p, R.id.nickname));
        assertEquals("小张_2", field("13800000001", "nickName"));
        assertEquals("小张_2", Global.familyData.getFamilyName());

        // Leaving the profile returns result code 10084 with the new name, which is how the main
        // screen learns of it.
        click(p.findViewById(R.id.cancel_btn));
        assertEquals(10084, shadowOf(p).getResultCode());
        assertEquals("小张_2", shadowOf(p).getResultIntent().getStringExtra("nickname"));
        shadowOf(main.get()).receiveResult(toProfile, 10084, shadowOf(p).getResultIntent());
        assertEquals("小张_2", text(main.get(), R.id.nickname));
        // Pause and resume make the main screen reload; the header must keep the new name rather
        // than fall back to a stale one.
        main.pause().resume();
        idleFor(100);
        assertEquals("小张_2", text(main.get(), R.id.nickname));
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogOutEndsTheSession() throws Exception {
        // Settings is row 1 of the menu.
        MySettingActivity s = open(MySettingActivity.class, row(myTab("13800000001", "123456"), 1));
        int[] rows = {R.id.user_editpwd, R.id.tv_mind_back, R.id.about_us};
        Class<?>[] screens = {MyEditPwdActivity.class, MindBackActivity.class, AboutUsActivity.class};
        // Each of the three settings rows must start its own screen.
        for (int i = 0; i < rows.length; i++) {
            click(s.findViewById(rows[i]));
            is(screens[i], nextStarted());
        }
        assertEquals(View.VISIBLE, shown(s, R.id.logout));
        click(s.findViewById(R.id.logout));
        assertTrue(s.isFinishing());
        // Concatenation checks all three at once: any null value would appear as the text "null",
        // so each must be an empty string.
        assertEquals("", Global.username + Global.password + Global.SELNOTOR_TOKEN);
        // As above, a key missing from prefs would read as null and add "null", so each of the
        // three must be stored as an empty string rather than removed.
        assertEquals("", prefs().getString("username", null) + prefs().getString("password", null)
                + prefs().getString("token", null));

        // After log out, resuming sends the main screen back to the first tab, and the "我的" tab
        // now leads to login instead of the menu.
        main.pause().resume();
        idleFor(100);
        assertEquals(0, ((FragmentTabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTab());
        is(LoginActivity.class, tapTab(main.get(), 3));
        // logged out, the settings offer no log out
        assertEquals(View.GONE, shown(Robolectric.buildActivity(MySettingActivity.class).setup().get(), R.id.logout));
    }

    /**
     * Builds a fresh password screen and fills its three fields without submitting, so each case
     * starts from a clean screen.
     */
    private static MyEditPwdActivity editPassword(String current, String password, String sure) {
        MyEditPwdActivity e = Robolectric.buildActivity(MyEditPwdActivity.class).setup().get();
        type(e, R.id.et_current_passwprd, current);
        type(e, R.id.password, password);
        type(e, R.id.sure_password, sure);
        return e;
    }

    @Test
    public void changePasswordRefusesBadInputThenStoresTheNewOneOnTheServerAndTheDevice() throws Exception {
        // This account starts with the current password used in every case below.
        loggedIn("13800000004", "654321");
        // Each row is current, new and confirmation input plus the toast expected on submit.
        String[][] cases = {
                {"654320", "abc123", "abc123", str(R.string.current_password_error)},
                {"654321", "abc123", "abc124", "两次密码不一致"},
                {"654321", "abc", "abc", str(R.string.password_warn)},
                // the current one again: the server refuses it (1014), the screen closes saying it changed
                {"654321", "654321", "654321", str(R.string.password_success)}};
        // The screen closes only when the new password equals the current one, which is the last
        // row alone.
        for (String[] c : cases) {
            MyEditPwdActivity e = editPassword(c[0], c[1], c[2]);
            clickToast(e.findViewById(R.id.sure_btn), c[3]);
            assertEquals(c[1].equals(c[0]), e.isFinishing());
        }
        // No case, including the one the server refuses, may change the stored password.
        assertEquals("654321", field("13800000004", "password"));

        // With the confirmation still empty the button stays disabled; typing it enables the
        // button.
        MyEditPwdActivity e = editPassword("654321", "abc123", "");
        assertFalse(e.findViewById(R.id.sure_btn).isEnabled());
        type(e, R.id.sure_password, "abc123");
        clickToast(e.findViewById(R.id.sure_btn), str(R.string.password_success));
        assertTrue(e.isFinishing());
        assertEquals("abc123", field("13800000004", "password"));
        assertEquals("abc123", Global.password);
        assertEquals("abc123", prefs().getString("password", null));
    }

    /**
     * Header and footer views wrap the list's adapter in a HeaderViewListAdapter; counting the
     * wrapped adapter counts only feedback entries.
     */
    private static int count(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void feedbackIsSubmittedWithItsTypeListedAndItsAnswerShown() throws Exception {
        // The feedback screens use the logged-in account.
        loggedIn("13800000001", "123456");
        MindBackActivity m = Robolectric.buildActivity(MindBackActivity.class).setup().get();
        Button submit = (Button) m.findViewById(R.id.btn_submit);
        // Submit stays disabled until the text is typed.
        assertFalse(submit.isEnabled());
        ((Spinner) m.findViewById(R.id.mind_type_spinner)).setSelection(1);
        // Idling lets the spinner's selection callback run before the text is typed.
        idleFor(100);
        type(m, R.id.et_mind, "希望增加视频会见预约。");
        assertTrue(submit.isEnabled());
        // A successful submit shows this toast and closes the screen.
        clickToast(submit, str(R.string.submit_mind_tip));
        assertTrue(m.isFinishing());

        // The admin call gives the account's feedback an answer, which the detail screen shows
        // below.
        admin("/admin/answerFeedback", "mobile", "13800000001", "text", "已记录您的建议。");
        MindBackActivity again = Robolectric.buildActivity(MindBackActivity.class).setup().get();
        click(again.findViewById(R.id.tv_show_feedback_list));
        FeedbackListActivity l = open(FeedbackListActivity.class, nextStarted());
        ListView lv = (ListView) l.findViewById(R.id.lv_feedback);
        // Three entries in all, including the one just submitted.
        waitFor("the feedback list", () -> count(lv) == 3);
        // Adapter position 0 is the list header, so position 1 is the first entry; spinner choice
        // 1 is stored as type "2".
        assertEquals("2", ((FeedbackResult) lv.getAdapter().getItem(1)).getFeedbackType()); // as the server keeps it
        clickItem(lv, 1);
        FeedbackDetailActivity d = open(FeedbackDetailActivity.class, nextStarted());
        // The detail screen indents both texts with two full-width spaces.
        assertEquals("　　希望增加视频会见预约。", text(d, R.id.tv_feedback_text));
        assertEquals("　　已记录您的建议。", text(d, R.id.tv_response_text));
        // Only the label and the first digits of the year are checked, since the answer's time is
        // set by the server.
        assertTrue(text(d, R.id.tv_response_date).startsWith("处理时间：20"));
    }

    @Test
    public void feedbackListPagesByTenAndAnUnansweredOneShowsNoAnswer() throws Exception {
        // The list asks for Global.username's feedback, so setting it is enough and no login is
        // made.
        Global.username = "13800000001";
        // Ten entries posted straight to the app API, so there is more than one page to load.
        for (int i = 0; i < 10; i++) {
            admin("/prs/api/App/SubmitFeedback", "mobile", "13800000001", "fbType", "1", "text", "反馈" + i, "images", "");
        }
        FeedbackListActivity l = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        ListView lv = (ListView) l.findViewById(R.id.lv_feedback);
        // The first load stops at a page of ten, and the footer still offers more.
        waitFor("the first page", () -> count(lv) == 10);
        assertEquals(str(R.string.xlistview_footer_hint_normal), text(l, R.id.xlistview_footer_hint_textview));
        // Clicking the footer loads the next page.
        click(l.findViewById(R.id.xlistview_footer_content));
        idleFor(1000);
        // Twelve in all, after which the footer says there is nothing more to load.
        waitFor("the second page", () -> count(lv) == 12);
        assertEquals(str(R.string.xlistview_footer_hint_no_more_data), text(l, R.id.xlistview_footer_hint_textview));

        // Finds the list index of the entry that has no answer; i + 1 skips the header.
        int unanswered = -1;
        for (int i = 0; i < 12; i++) {
            if ("公告页面字体有点小。".equals(((FeedbackResult) lv.getAdapter().getItem(i + 1)).getText())) unanswered = i;
        }
        clickItem(lv, unanswered + 1);
        FeedbackDetailActivity d = open(FeedbackDetailActivity.class, nextStarted());
        // With no answer, the detail screen hides both answer fields instead of showing them
        // empty.
        assertEquals("反馈时间：2026-12-05 20:00:00", text(d, R.id.tv_feedback_date));
        assertEquals(View.GONE, shown(d, R.id.tv_response_date));
        assertEquals(View.GONE, shown(d, R.id.tv_response_text));
    }

    @Test
    public void aboutShowsTheTitleWithTheVersionAndTheDescription() throws Exception {
        AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        // The title, with its version, is filled in asynchronously, so the test waits for it.
        waitFor("the about text", () -> "亲情帮教(软件版本：1.0)".equals(text(a, R.id.tv_app_title)));
        // The description goes into the WebView as HTML through loadDataWithBaseURL, and the
        // shadow keeps the last data it received.
        String html = shadowOf((WebView) a.findViewById(R.id.wv_app_desc)).getLastLoadDataWithBaseURL().data;
        // The HTML must begin with the styled wrapper and the indented opening sentence.
        assertTrue(html, html.startsWith("<div style='font-size:14px;color:#434343'>　　亲情帮教是北山监狱"));
        assertTrue(html, html.contains("客服电话：0571-12345678"));
    }
}
