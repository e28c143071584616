package com.fenralor.listeners;

public interface CancelListener {
    /**
     * The position, request code and result code are passed through exactly as the caller received
     * them.
     */
    public void cancelClickListener(int pos, int requestCode, int resultCode);
}
