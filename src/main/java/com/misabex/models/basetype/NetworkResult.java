package com.misabex.models.basetype;

/**
 * The outcome of a network call: the HTTP status (-1 when no reply came) and whether it counts as
 * a success.
 */
public class NetworkResult {
	private int statusCode;
	private boolean success;

	public NetworkResult() {
	}

	public NetworkResult(int statusCode, boolean success) {
		this.statusCode = statusCode;
		this.success = success;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}
}
