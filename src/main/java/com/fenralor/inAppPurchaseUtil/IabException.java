/*
 * Exception that carries an IabResult. Every constructor ends in the (IabResult, Exception) one,
 * which stores the result and uses the result's message as the exception message.
 */
package com.fenralor.inAppPurchaseUtil;

public class IabException extends Exception{
    IabResult mResult;
    public IabException(IabResult result) {
    this(result, null);
    }

    public IabException(int response,  String message) {
        this(new IabResult(response,  message));
    }

    public IabException(IabResult result, Exception cause) {
        super(result.getMessage(), cause);
        mResult = result;
    }

    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }
    public IabResult getResult() {
        return mResult;
    }
}
