/*
 * Yes and no answer callbacks; yes also reports whether editing.
 */
package com.fenralor.listeners;

public interface FavoriteClickListener {
    public void clickOnYes(boolean isEdit);
    public void clickOnNo();
}
