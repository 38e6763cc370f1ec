/*
 * Adds a negative-button callback to the single-button listener, for two- and three-button
 * dialogs.
 */
package com.misabex.utils;

public interface AlertDialogClickListener extends AlertDialogOneCLickListener {

	public void onNegativeClick();

}
