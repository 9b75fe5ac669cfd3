/*
 * Checks the built-in announcement list by hosting AnnounceFragment in a bare FragmentActivity,
 * since no app screen hosts it. The test opens the second item of the second page and inspects the
 * detail screen and its close button.
 */
package com.selnotor;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The demo announcements (AnnounceFragment, hosted by no screen, and AnnounceShowActivity). */
public class AnnounceDemoTest extends AppTestBase {

    @Test
    public void demoAnnouncementOpensItsDetail() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views can be looked up on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AnnounceFragment()).commitNow();
        ListView pages = (ListView) host.findViewById(R.id.lv_announce);
        assertEquals(2, pages.getAdapter().getCount());
        // Each outer row holds an inner ListView; getView with a null convertView inflates row 1
        // to reach its inner list.
        ListView secondPage = (ListView) pages.getAdapter().getView(1, null, pages).findViewById(R.id.announce_item);
        assertEquals(2, secondPage.getAdapter().getCount());
        // Clicking position 1 of the inner list fires its item listener, which starts
        // AnnounceShowActivity. That Intent is then used to build the detail screen.
        secondPage.performItemClick(null, 1, 1);
        Intent show = shadowOf(host).getNextStartedActivity();
        AnnounceShowActivity detail = Robolectric.buildActivity(AnnounceShowActivity.class, show).setup().get();
        List<String> shown = texts(detail);
        assertTrue(shown.toString(), shown.contains("详情") && shown.contains("省女子监狱开展“爱的絮语”分享会活动")
                && shown.contains("2015/12/17"));
        detail.findViewById(R.id.cancel_btn).performClick();
        assertTrue(detail.isFinishing());
    }
}
