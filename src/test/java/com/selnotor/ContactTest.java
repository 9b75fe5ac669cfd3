/*
 * Drives the contact screens under Robolectric and checks what they show and what the server then
 * holds for the account. The list is reached in two ways: by tapping through the main screen, or
 * by building ContactListActivity directly after setting its static fromPage. Detail and edit
 * screens are built from the intents their caller started. Because each screen is built on its
 * own, results are handed back by hand with receiveResult, edit to detail and then detail to list.
 * Server state is read back through account(mobile) and compared with what was typed.
 */
package com.selnotor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.selnotor.myinfo.contact.AddContactActivity;
import com.selnotor.myinfo.contact.ContactInfoActivity;
import com.selnotor.myinfo.contact.ContactListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contacts: list (from "我的"), detail, add and edit (from the detail). */
public class ContactTest extends AccountTestBase {

    /**
     * Waits until the adapter holds exactly n rows, then runs 100 ms of posted work so the row
     * views exist before texts() reads them; a count that never reaches n fails on waitFor's 15 s
     * timeout.
     */
    private static ListView contacts(ContactListActivity l, final int n) throws Exception {
        final ListView list = (ListView) l.findViewById(R.id.contact_list);
        waitFor(n + " contacts", () -> list.getAdapter() != null && list.getAdapter().getCount() == n);
        idleFor(100);
        return list;
    }

    /**
     * Reads the contact at index from the account's contacts array as the server holds it; an
     * index past the end throws from the JsonArray rather than returning null.
     */
    private static JsonObject contact(String mobile, int index) throws Exception {
        return account(mobile).getAsJsonArray("contacts").get(index).getAsJsonObject();
    }

    /** 我的 → 我的联系人. */
    private static ContactListActivity fromMyTab() throws Exception {
        // Tab 3 is the fourth tab and item 3 the fourth row of info_list; these positions are what
        // lead to the contact list.
        MainActivity main = loggedIn("13800000001", "123456").get();
        tapTab(main, 3);
        clickItem((ListView) main.findViewById(R.id.info_list), 3);
        return open(ContactListActivity.class, nextStarted());
    }

    /** The screen the last tap started; checks that it was started for a result. */
    private static Intent forResult(Activity from) {
        // Pops the next intent started with startActivityForResult; if the tap used plain
        // startActivity this is null and the next line throws.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // A negative request code would start the screen without expecting a result, so a
        // non-negative one shows a result is awaited.
        assertTrue(started.requestCode >= 0);
        return started.intent;
    }

    @Test
    public void contactsFromTheMyTabAreListedAndOneOpensItsDetail() throws Exception {
        ContactListActivity l = fromMyTab();
        ListView list = contacts(l, 2);
        // Two contacts give four texts in row order: each row shows a name, then the prison with
        // its address in brackets.
        assertEquals(Arrays.asList("张伟", "北山监狱(北山市青松路1号)", "王强", "北山监狱(北山市青松路1号)"), texts(list));
        assertEquals(View.GONE, shown(l, R.id.no_contact_layout));

        clickItem(list, 0);
        ContactInfoActivity d = open(ContactInfoActivity.class, nextStarted());
        assertEquals("联系人信息", text(d, R.id.tv_title));
        assertEquals("张伟", text(d, R.id.name_txt));
        assertEquals("3701001", text(d, R.id.number_txt));
    }

    @Test
    public void addingAContactChecksItsFieldsSavesItAndTheListShowsIt() throws Exception {
        // A freshly registered account has no contacts, so the list starts on its empty page,
        // unlike 13800000001, which has two.
        admin("/prs/app/userRegister", "mobile", "13900000007", "password", "abc123");
        loggedIn("13900000007", "abc123");
        // fromPage is static, so it must be set before the build to choose the mode the list opens
        // in, and it stays set for later screens in this sandbox.
        ContactListActivity.fromPage = ContactListActivity.fromMycontact;
        ContactListActivity empty = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        waitFor("the empty page", () -> shown(empty, R.id.no_contact_layout) == View.VISIBLE);

        AddContactActivity a = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        assertEquals("添加联系人", text(a, R.id.title));
        pickNothing(a, R.id.user_photo);
        View save = a.findViewById(R.id.ok_btn);
        // The required fields are reported one at a time in the order name, number, address, so
        // each clickToast expects the next message once the field before it is filled.
        clickToast(save, "联系人姓名不能为空");
        type(a, R.id.name_txt, "刘芳");
        clickToast(save, "联系人编号不能为空");
        type(a, R.id.number_txt, "3701003");
        clickToast(save, "地址不能为空");
        type(a, R.id.address_txt, "北山市青松路1号");
        click(save);
        waitFor("the saved contact", a::isFinishing);
        assertEquals(10082, shadowOf(a).getResultCode());
        JsonObject saved = contact("13900000007", 0);
        assertEquals("刘芳", saved.get("nickName").getAsString());
        assertEquals("3701003", saved.get("snumber").getAsString());
        // prisonId is never typed on this screen, yet the saved contact must carry 1.
        assertEquals(1, saved.get("prisonId").getAsInt());

        // A newly built list fetches again, so one row with the new name shows that the save
        // reached the server.
        ContactListActivity l = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        assertTrue(texts(contacts(l, 1)).contains("刘芳"));
    }

    @Test
    public void editingAContactFromItsDetailChangesItOnTheServerAndInTheList() throws Exception {
        ContactListActivity l = fromMyTab();
        clickItem(contacts(l, 2), 1);
        Intent detail = forResult(l);
        ContactInfoActivity d = open(ContactInfoActivity.class, detail);
        click(d.findViewById(R.id.tv_right));
        Intent edit = forResult(d);
        AddContactActivity e = open(AddContactActivity.class, edit);
        assertEquals("编辑联系人", text(e, R.id.title));
        assertEquals("王强", text(e, R.id.name_txt));
        assertEquals("3701002", text(e, R.id.number_txt));
        View save = e.findViewById(R.id.ok_btn);
        clickToast(save, "地址不能为空"); // the address is not kept, so asked again
        type(e, R.id.address_txt, "北山市青松路1号");
        // Clearing the name once the address is filled shows the name check still blocks the save;
        // the server must keep the old name.
        type(e, R.id.name_txt, "");
        clickToast(save, "联系人姓名不能为空");
        assertFalse(e.isFinishing());
        assertEquals("王强", contact("13800000001", 1).get("nickName").getAsString());

        type(e, R.id.name_txt, "王强强");
        type(e, R.id.number_txt, "3701003");
        click(save);
        waitFor("the saved contact", e::isFinishing);
        // Results go back in order: edit's result to the detail, which must then finish, then the
        // detail's result to the list, after which the list is expected to reload.
        shadowOf(d).receiveResult(edit, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertTrue(d.isFinishing());
        shadowOf(l).receiveResult(detail, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        JsonArray all = account("13800000001").getAsJsonArray("contacts");
        // Editing changes the existing entry in place: the count stays 2 and index 1 holds the new
        // values.
        assertEquals(2, all.size());
        JsonObject edited = all.get(1).getAsJsonObject();
        assertEquals("王强强", edited.get("nickName").getAsString());
        assertEquals("3701003", edited.get("snumber").getAsString());
        ListView list = (ListView) l.findViewById(R.id.contact_list);
        waitFor("the reloaded list", () -> texts(list).contains("王强强"));
    }
}
