/*
 * Robolectric tests for the balance screen, recharging, and the recharge and consume history of
 * account 13800000001. Each test reaches MyAccountValueActivity either as the user would, through
 * a row of the 我的 tab, or directly with a hand-made Intent. It then builds each next screen from
 * the Intent the previous screen started. A finished recharge returns result code 10086 with the
 * amount in the int extra "data", which the balance screen adds to its shown value.
 */
package com.selnotor;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnotor.utils.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The balance ("我的" -> "我的余额"), recharging it, and the recharge and consume history. */
public class AccountValueTest extends LettersTestBase {

    /** "我的" tab, row "我的余额": the balance screen as the user opens it. */
    private MyAccountValueActivity openBalance(String mobile, String password) throws Exception {
        // Tab 3 is 我的 and position 2 of info_list is the balance row. The started Intent is
        // replayed into buildActivity because Robolectric does not launch it on its own.
        openTab(mobile, password, 3);
        clickItem((ListView) main.findViewById(R.id.info_list), 2);
        return Robolectric.buildActivity(MyAccountValueActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String balance(MyAccountValueActivity a) {
        return ((TextView) a.findViewById(R.id.tv_account_value)).getText().toString();
    }

    /** The texts of each row of a list, as its adapter draws them. */
    private static String row(ListView list, int i) {
        // A null convertView makes the adapter inflate a fresh row, so each call reflects only row
        // i.
        return texts(list.getAdapter().getView(i, null, list)).toString();
    }

    @Test
    public void balanceShowsAndAPaidRechargeAddsToIt() throws Exception {
        MyAccountValueActivity value = openBalance("13800000001", "123456");
        assertTrue(texts(value).contains("我的余额"));
        // The balance is shown with two decimals and the 元 suffix.
        assertEquals("74.50元", balance(value));

        click(value.findViewById(R.id.btn_recharge_now));
        ShadowActivity.IntentForResult start = shadowOf(value).getNextStartedActivityForResult();
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, start.intent).setup().get();
        click(recharge.findViewById(R.id.rb_amount_50));
        click(recharge.findViewById(R.id.rb_weixin));
        // outside tests the payment never completes: the screen stays, nothing is returned
        click(recharge.findViewById(R.id.btn_pay));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());
        // Any code other than 10086 means no recharge was reported back.
        assertTrue(shadowOf(recharge).getResultCode() != 10086);

        // The finally block restores the unpaid mode, so a failing click cannot leak into later
        // tests.
        setPaid(true);
        try {
            click(recharge.findViewById(R.id.btn_pay));
        } finally {
            setPaid(false);
        }
        assertEquals("充值成功", ShadowToast.getTextOfLatestToast());
        assertTrue(recharge.isFinishing());
        assertEquals(10086, shadowOf(recharge).getResultCode());
        assertEquals(50, shadowOf(recharge).getResultIntent().getIntExtra("data", 0));
        // The shared family data is updated as well: 74.50 + 50 = 124.50. compareTo is used so a
        // scale difference such as 124.5 against 124.50 does not fail.
        assertEquals(0, new BigDecimal("124.50").compareTo(Global.familyData.getMoney()));

        // The recharge's result is fed back by hand, since separately built activities do not pass
        // results to each other here.
        shadowOf(value).receiveResult(start.intent, 10086, shadowOf(recharge).getResultIntent());
        assertEquals("124.50元", balance(value));
    }

    @Test
    public void aRechargeOnAScreenOpenedWithoutABalanceLeavesItBlank() throws Exception {
        // Both a missing (null) and an empty balance extra are tried. After a recharge of 50 the
        // text stays blank instead of showing 50元.
        for (String given : new String[]{null, ""}) {
            MyAccountValueActivity value = Robolectric.buildActivity(MyAccountValueActivity.class,
                    new Intent().putExtra("data", given)).setup().get();
            click(value.findViewById(R.id.btn_recharge_now));
            Intent start = shadowOf(value).getNextStartedActivity();
            // The result is faked with code 10086 and amount 50, without running RechargeActivity.
            shadowOf(value).receiveResult(start, 10086, new Intent().putExtra("data", 50));
            assertEquals("", balance(value));
        }
    }

    @Test
    public void historyTabsListTheServersRechargesAndCharges() throws Exception {
        // Adds one recharge of 20 before the screen opens, which row 0 later shows as 支付宝充值. With
        // the two seeded recharges this gives three rows.
        admin("/admin/recharge", "mobile", "13800000001", "amount", "20", "type", "1");
        MyAccountValueActivity value = openBalance("13800000001", "123456");
        click(value.findViewById(R.id.rl_recharge_history));
        RechargeHistoryActivity history = Robolectric.buildActivity(RechargeHistoryActivity.class,
                shadowOf(value).getNextStartedActivity()).setup().get();
        final ListView recharges = (ListView) history.findViewById(R.id.lv_recharege_history);
        // The list fills from a server answer after setup, so the test polls until the adapter
        // reaches the expected count.
        waitFor("the recharges", () -> recharges.getAdapter().getCount() == 3);
        assertTrue(recharges.isShown());
        // newest first: the one just made, then the seed's WeChat 50 and AliPay 30
        assertTrue(row(recharges, 0), row(recharges, 0).contains("支付宝充值") && row(recharges, 0).contains("+20"));
        assertTrue(row(recharges, 1), row(recharges, 1).contains("微信充值") && row(recharges, 1).contains("+50"));
        assertTrue(row(recharges, 2), row(recharges, 2).contains("支付宝充值") && row(recharges, 2).contains("+30"));

        // Switching tabs shows the consume list and hides the recharge list, and both live in the
        // same screen.
        click(history.findViewById(R.id.tv_tab_consume));
        final ListView charges = (ListView) history.findViewById(R.id.lv_consume_history);
        waitFor("the charges", () -> charges.getAdapter().getCount() == 6);
        assertTrue(charges.isShown());
        assertFalse(recharges.isShown());
        // six charged letters, newest first: sent letters cost their price, the read one 1 (shown without trailing zeros)
        assertTrue(row(charges, 0), row(charges, 0).contains("写信") && row(charges, 0).contains("-0.5"));
        // Only rows 0 and 4 are checked in detail. Row 4 is the read letter, charged 1 and shown
        // as -1 rather than -1.00.
        assertTrue(row(charges, 4), row(charges, 4).contains("查看来信") && row(charges, 4).contains("-1"));
    }
}
