package com.selnotor;

import com.selnotor.stubs.billing.BillingClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Tests only: the payment stand-in always answers unpaid; a test that needs a paid recharge sets
 * paid, and pay() answers PAID instead.
 */
@Implements(BillingClient.class)
public class PaidBilling {

    static boolean paid;

    @Implementation
    protected static int pay(String payType, String account, int amount) {
        return paid ? BillingClient.PAID : BillingClient.UNPAID;
    }
}
