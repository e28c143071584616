package com.android.vending.billing;

/** Test-only access to the billing stand-in: sets its purchase answer to paid or back to unpaid. */
public final class BillingForTest {
    private BillingForTest() {
    }

    public static void setPaid(boolean paid) {
        StoreBilling.paid = paid;
    }
}
