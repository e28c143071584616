package com.fenralor.inAppPurchaseUtil;

/**
 * Outcome of an in-app billing operation: the store's response code and a message for the user.
 * Only response 0 (OK) is a success.
 */
public class IabResult {
    private static final int RESPONSE_OK = 0;

    int mResponse;
    String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == RESPONSE_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
