/*
 * Callback for the positive button of AlertDialogFragment, the only one its one-click dialogs
 * show.
 */
package com.misabex.utils;

public interface AlertDialogOneCLickListener {

    public void onPositiveClick();
}
