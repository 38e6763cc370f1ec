/*
 * Stand-in for ZXing's CaptureActivity (the camera barcode scanner, a device), which can't be had
 * here. A scan result goes back to the caller as the String extra "scan_result" with RESULT_OK;
 * this stand-in can't scan, so it finishes at once with RESULT_CANCELED.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
