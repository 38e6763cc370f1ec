/*
 * LinearLayout base for the app's views that adds a log4j logger named after the runtime subclass,
 * plus helpers that log method entry and exit at debug level, optionally with a parameter string.
 */
package com.misabex.views;

import android.content.Context;
import android.widget.LinearLayout;

import org.apache.log4j.Logger;

public class GenericView extends LinearLayout {

	/**
	 * Uses getClass(), so each subclass logs under its own name.
	 */
	protected Logger logger = Logger.getLogger(this.getClass());
	
	public GenericView(Context context) {
		super(context);
	}
	
	// ------------------------------------------------------------------------
	
	protected void enterViewMethod(String method) {
		logger.debug(method + ": enter - View");
	}
	
	protected void exitViewMethod(String method) {
		logger.debug(method + ": exit - View");
	}
	
	protected void enterViewMethod(String method, String parameters) {
		logger.debug(method + ": enter - View, " + parameters);
	}
	
	protected void exitViewMethod(String method, String parameters) {
		logger.debug(method + ": exit - View, " + parameters);
	}
	
	// ------------------------------------------------------------------------
}
