/*
 * Single callback that receives the position of a clicked item.
 */
package com.fenralor.listeners;

public interface StopClickListeners {

    public void onClickItem(int pos);
}
