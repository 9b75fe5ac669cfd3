/*
 * Robolectric tests of the letter writer opened from the letters tab. Each test logs in through
 * the base class, opens the writer for result, and drives its views. Results are carried between
 * separately built activities by hand with receiveResult or callOnActivityResult. The tests then
 * check the shown price, the confirmation and refusal dialogs, and the letters and balances the
 * test server reports.
 */
package com.selnotor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnotor.myinfo.contact.AddContactActivity;
import com.selnotor.pictureselect.SelectPictureActivity;
import com.selnotor.pictureselect.model.DiskImage;
import com.selnotor.sendletter.SendLetterActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Writing a letter (SendLetterActivity from the "信件" tab's write button) and its send rules. */
public class SendLetterTest extends LettersTestBase {

    /**
     * Body text of exactly 150 characters, which the price rule bills as two 100-character units.
     */
    private static final String TEXT_150;
    static {
        StringBuilder b = new StringBuilder();
        // Fifteen copies of a 10-character sentence make 15 × 10 = 150 characters.
        for (int i = 0; i < 15; i++) b.append("见字如面，一切都好。");
        TEXT_150 = b.toString();
    }

    /**
     * Kept so the main screen can later be handed the writer's result for the same intent it
     * started.
     */
    private ShadowActivity.IntentForResult writeIntent;
    /**
     * Kept so a test can recreate the same writer, as on a configuration change.
     */
    private ActivityController<SendLetterActivity> writer;

    /** Taps the write button of the letters tab and waits for the recipient (or, with none, the contacts answer). */
    private SendLetterActivity openWriter() throws Exception {
        // The write button starts the writer for result, so the intent is read with
        // getNextStartedActivityForResult rather than getNextStartedActivity.
        click(main.findViewById(R.id.ib_write_letter));
        writeIntent = shadowOf(main).getNextStartedActivityForResult();
        writer = Robolectric.buildActivity(SendLetterActivity.class, writeIntent.intent).setup();
        final SendLetterActivity w = writer.get();
        // Both conditions are needed: the contact button gets its listener once the recipient
        // answer is in, and the picture price text fills once the prices arrive; reading totals
        // earlier would see empty fields.
        waitFor("the recipient and the prices", () -> w.findViewById(R.id.add_contact_btn).hasOnClickListeners()
                && text(w, R.id.photo_value).length() > 0);
        return w;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity a, String s) {
        ((EditText) a.findViewById(R.id.letter_content)).setText(s);
        // Gives the writer time to recompute its totals before the caller reads them.
        idleFor(50);
    }

    /** A picture file. Graphics stay LEGACY (the bytes are Robolectric's stand-in): the native
     *  graphics runtime here has no Linux Arm build. */
    private static void jpeg(File file, int color) throws Exception {
        // The camera and DCIM folders may not exist yet, and FileOutputStream does not create
        // parent directories.
        file.getParentFile().mkdirs();
        // A plain 640×480 bitmap filled with one colour is enough for a file the picker and the
        // upload can read.
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the grid's last cell ("add picture") and then a button of the popup that opens. */
    private static Intent addPicture(SendLetterActivity w, int button) {
        GridView grid = (GridView) w.findViewById(R.id.pic_grid);
        // The last adapter position is the add-picture cell, so the index is count − 1 whatever
        // pictures are already attached.
        clickItem(grid, grid.getAdapter().getCount() - 1);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        click(pop.getContentView().findViewById(button));
        // The popup must close on a button tap, or it would still be showing when the next picture
        // is added.
        assertFalse(pop.isShowing());
        return shadowOf(w).getNextStartedActivity();
    }

    @Test
    public void writeWithPicturesFromDiskAndCameraThenSendChargesTheComputedPrice() throws Exception {
        // The balance checks below rely on this account's balance after login.
        PullToRefreshListView lv = openLetters("13800000001", "123456", 5);
        SendLetterActivity w = openWriter();
        assertEquals("张伟", text(w, R.id.receiver)); // the first contact
        // One picture is billed at 1 yuan.
        assertEquals("(1张1元)", text(w, R.id.photo_value));
        type(w, TEXT_150); // 2 units of 100 characters at 0.5
        // Two text units at 0.5 each give 1.0 with no pictures yet.
        assertEquals("总费用:1.0元", text(w, R.id.value_all));

        // from disk: the picker lists the phone's pictures, one is chosen
        jpeg(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/holiday.jpg"), 0xFF3366AA);
        Intent pick = addPicture(w, R.id.item_popupwindows_Photo);
        // No pictures are attached yet, so the picker is told 0 existing ones.
        assertEquals(0, pick.getIntExtra(SelectPictureActivity.EXIST_PIC_NUM, -1));
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, pick).setup().get();
        GridView pictures = (GridView) picker.findViewById(R.id.gv_pictures);
        // Stays −1 if the picker did not list the written file, and the click below then fails.
        int mine = -1;
        for (int i = 0; i < pictures.getAdapter().getCount(); i++) {
            if (((DiskImage) pictures.getAdapter().getItem(i)).path.endsWith("/Camera/holiday.jpg")) mine = i;
        }
        clickItem(pictures, mine);
        // The done button shows the count of chosen pictures.
        assertEquals("完成(1/8)", text(picker, R.id.ok_btn));
        click(picker.findViewById(R.id.ok_btn));
        // The picker's result is delivered by hand because the two activities were built
        // separately and nothing routes it.
        shadowOf(w).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // 1.0 for the text plus 1 for the picture gives 2.0.
        assertEquals("总费用:2.0元", text(w, R.id.value_all));

        // from the camera: it writes the photo where it was asked to
        Intent camera = addPicture(w, R.id.item_popupwindows_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes the photo at the file path the writer put in EXTRA_OUTPUT, as a camera app would,
        // so the writer finds it there.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 0xFF88AA33);
        // Null data is enough because the photo's location was fixed in the request.
        shadowOf(w).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        assertEquals("文字150个,图片2张", text(w, R.id.value_desc));
        // 1.0 for the text plus 2 × 1 for the pictures gives 3.0.
        assertEquals("总费用:3.0元", text(w, R.id.value_all));
        // Two pictures plus the add-picture cell give 3 cells.
        assertEquals(3, ((GridView) w.findViewById(R.id.pic_grid)).getAdapter().getCount());

        click(w.findViewById(R.id.ok_btn));
        AlertDialog confirm = newDialog("the price to send", null);
        assertEquals("本次发信将花费3.0元，确定发送吗？", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        waitFor("the upload and the letter", w::isFinishing);
        // 1010 is the result code the main screen is later handed for a sent letter.
        assertEquals(1010, shadowOf(w).getResultCode());

        // The 3.0 price leaves 71.50, both on the server and in the app's local copy.
        assertMoney("71.50", "13800000001");
        assertLocalMoney("71.50");
        JSONObject sent = serverLetters("13800000001").getJSONObject(0);
        assertEquals(TEXT_150, sent.getString("content"));
        assertEquals("1", sent.getString("mailType"));
        assertEquals("1", sent.getString("state"));
        assertEquals("张伟", sent.getString("receiverName"));
        assertEquals(2, sent.getJSONArray("mailPicList").length());
        // compareTo is used so that "3" and a server value such as "3.0" match despite different
        // scales.
        assertEquals(0, new java.math.BigDecimal("3").compareTo(new java.math.BigDecimal(sent.get("valuation").toString())));

        // back on the list, which reloads from the start with the new letter on top
        shadowOf(main).receiveResult(writeIntent.intent, 1010, shadowOf(w).getResultIntent());
        // Waits for the reload because the list refreshes asynchronously after the result.
        waitFor("the new letter in the list", () -> mails(lv).size() == 5 && TEXT_150.equals(mails(lv).get(0).getContent()));
    }

    @Test
    public void sendRefusesEmptyLettersNoRecipientAndTooLittleMoney() throws Exception {
        openLetters("13800000001", "123456", 5);
        SendLetterActivity w = openWriter();
        click(w.findViewById(R.id.ok_btn));
        // An empty body is refused before any price dialog, so no alert exists yet.
        assertEquals("信件内容不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());

        // the server refuses (its balance fell since the login): "recharge?", nothing stored
        admin("/admin/balance", "mobile", "13800000001", "money", "0.20");
        type(w, "你好");
        click(w.findViewById(R.id.ok_btn));
        AlertDialog confirm = newDialog("the price", null);
        // Two characters make one 100-character unit at 0.5.
        assertEquals("本次发信将花费0.5元，确定发送吗？", message(confirm));
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog refused = newDialog("the refusal", confirm);
        assertEquals("余额不足，是否前往充值？", message(refused));
        assertFalse(w.isFinishing());
        assertMoney("0.20", "13800000001");
        // The server letter count stays at the 8 it held before, so the refused letter was not
        // stored.
        assertEquals(8, serverLetters("13800000001").length());

        // the local balance (0.50) is below the price (1.0): "recharge?" at once; a paid recharge asks again
        openLetters("13800000004", "654321", 1);
        w = openWriter();
        type(w, TEXT_150);
        click(w.findViewById(R.id.ok_btn));
        // The price 1.0 exceeds this account's local balance, so the recharge prompt appears
        // without a confirmation dialog.
        AlertDialog lack = newDialog("the lack of money", refused);
        assertEquals("余额不足，是否前往充值？", message(lack));
        press(lack, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult recharge = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(RechargeActivity.class.getName(), recharge.intent.getComponent().getClassName());
        RechargeActivity pay = Robolectric.buildActivity(RechargeActivity.class, recharge.intent).setup().get();
        // setPaid is reset in finally so a failing click cannot leave payments marked as paid for
        // later tests.
        setPaid(true);
        try {
            click(pay.findViewById(R.id.btn_pay)); // 10 yuan, the preset amount
        } finally {
            setPaid(false);
        }
        // Handing the recharge result back makes the writer retry the send, which now shows the
        // price dialog.
        shadowOf(w).receiveResult(recharge.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("本次发信将花费1.0元，确定发送吗？", message(newDialog("the price after recharging", lack)));
        // The server balance and letter count are unchanged, so returning from the recharge sent
        // nothing by itself.
        assertMoney("0.50", "13800000004");
        assertEquals(1, serverLetters("13800000004").length());

        // an account without contacts: no recipient, and the contact button adds one
        admin("/prs/app/userRegister", "mobile", "13900000009", "password", "112233");
        openLetters("13900000009", "112233", 0);
        w = openWriter();
        assertEquals("", text(w, R.id.receiver));
        type(w, "你好");
        click(w.findViewById(R.id.ok_btn));
        // With a body but no recipient, the send is refused with a toast.
        assertEquals("请选择收信人", ShadowToast.getTextOfLatestToast());
        click(w.findViewById(R.id.add_contact_btn));
        assertEquals(AddContactActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sendBeforeThePricesCameAsksForThemFirst() throws Exception {
        openLetters("13800000001", "123456", 5);
        // opened offline: the prices are not asked for
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        click(main.findViewById(R.id.ib_write_letter));
        // A plain getNextStartedActivity is enough here because this test never returns a result
        // to the main screen.
        SendLetterActivity w = Robolectric.buildActivity(SendLetterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Only the recipient is awaited, since the prices never come while offline.
        waitFor("the recipient", () -> w.findViewById(R.id.add_contact_btn).hasOnClickListeners());
        type(w, "你好");
        click(w.findViewById(R.id.ok_btn));
        // The first send tap reports the missing prices and fetches them, and the total then fills
        // with 0.5 for two characters.
        assertEquals("获取计费规则失败", ShadowToast.getTextOfLatestToast());
        waitFor("the prices", () -> "总费用:0.5元".equals(text(w, R.id.value_all)));
        click(w.findViewById(R.id.ok_btn));
        // The second tap, with prices present, reaches the normal confirmation.
        assertEquals("本次发信将花费0.5元，确定发送吗？", message(newDialog("the price", null)));
    }

    @Test
    public void aPhotoTakenWhileTheScreenWasRecreatedIsAttachedAndAMissingFileEndsTheSending() throws Exception {
        openLetters("13800000001", "123456", 5);
        Intent camera = addPicture(openWriter(), R.id.item_popupwindows_camera);
        // The writer is recreated while the camera request is pending, so the photo path must
        // survive in saved state.
        writer.recreate();
        SendLetterActivity w = writer.get();
        waitFor("the recipient", () -> w.findViewById(R.id.add_contact_btn).hasOnClickListeners());
        // Request code 5 delivers the camera result to the new instance the way the system would
        // after recreation.
        shadowOf(w).callOnActivityResult(5, android.app.Activity.RESULT_OK, null);
        GridView grid = (GridView) w.findViewById(R.id.pic_grid);
        // The attached picture is the file path that was handed to the camera before the
        // recreation.
        assertEquals(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), ((DiskImage) grid.getAdapter().getItem(0)).path);

        // the camera wrote no file (read as a device does): the sending ends, nothing is sent
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        type(w, "你好");
        click(w.findViewById(R.id.ok_btn));
        press(newDialog("the price", null), AlertDialog.BUTTON_POSITIVE);
        // The latest dialog is no longer showing and the writer stays open, so the failed read
        // ended the sending without leaving the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(w.isFinishing());
        // The server still holds its 8 letters, so nothing was uploaded.
        assertEquals(8, serverLetters("13800000001").length());
    }
}
