package com.fenralor.listeners;

public interface CancelListener {
    /**
     * Receives the favourite's id, the row position and the favourite's type of the row whose
     * cancel icon was tapped.
     */
    public void cancelClickListener(int id, int position, int type);
}
