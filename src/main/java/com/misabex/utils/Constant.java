/*
 * Holds cache paths set at runtime and string tags for data states. The photo and error tags are
 * built by appending the send tag; for example, DATA_PHOTOS_WAIT_TAG is "photo_wait_send_".
 */
package com.misabex.utils;

public class Constant {
	
	/**
	 * Mutable static fields: their values are whatever was last assigned, and null until then.
	 */
	public static String urlcachedirectory;
	public static String directoryCacheText;
	
	public static final String DATA_SEND_TAG = "send_";
	public static final String DATA_SENDED_TAG = "sended_";
	public static final String DATA_SAVE_TAG = "save_";
	
	public static final String DATA_PHOTOS_ERROR_TAG = "photo_errorws_" + DATA_SEND_TAG;
	public static final String DATA_PHOTOS_WAIT_TAG = "photo_wait_" + DATA_SEND_TAG;
	public static final String DATA_PHOTOS_PROBLEM_TAG = "photo_problem_" + DATA_SEND_TAG;
	public static final String DATA_ERROR_WHEN_SEND_TAG = "error_" + DATA_SEND_TAG;
}
