package com.android.vending.billing;

import android.app.Activity;

/**
 * Stand-in for the app store's in-app billing service, which cannot run here. It is not rebuilt:
 * every purchase is answered as not paid. Only test code, in this package among the tests, may set
 * it to paid.
 */
public final class StoreBilling {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    static boolean paid;

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(int response, String message);
    }

    private StoreBilling() {
    }

    public static void purchase(Activity activity, String sku, OnPurchaseFinishedListener listener) {
        if (paid) {
            listener.onPurchaseFinished(BILLING_RESPONSE_RESULT_OK, "Purchased " + sku);
        } else {
            listener.onPurchaseFinished(BILLING_RESPONSE_RESULT_USER_CANCELED, "The purchase of " + sku + " was not paid");
        }
    }
}
