package com.belrero.aldldroid.comms;

import android.content.Intent;

/**
 * This class contains the intent result from an activity launch request
 */
public class IntentResult {
	/**
	 * Pairs an Intent with the request code it answers; both are fixed when the object is built.
	 */
	private final Intent intent;
	private final int requestCode;

	/**
	 * Create a new IntentResult.
	 */
	public IntentResult(Intent intent, int requestCode) {
		this.intent = intent;
		this.requestCode = requestCode;
	}
	
	/**
	 * Get the Intent object.
	 */
	public Intent getIntent() {
		return intent;
	}
	
	/**
	 * Get the requestCode.
	 */
	public int getRequestCode() {
		return requestCode;
	}
}
