/*
 * Result holder pairing a success flag with an optional message; the one-argument constructor
 * leaves the message null.
 */
package com.belrero.aldldroid.nvram;

public class Response {

	private boolean success;
	private String message;

	public Response(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return success;
	}

	public Response(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

}
