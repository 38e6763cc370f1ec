/*
 * Adds a neutral-button callback for three-button dialogs.
 */
package com.misabex.utils;

public interface AlertDialogThreeClickListener extends AlertDialogClickListener {
    public void onNeutralClick();
}
