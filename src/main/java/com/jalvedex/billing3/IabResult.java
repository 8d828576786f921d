package com.jalvedex.billing3;

/**
 * The outcome of a billing operation: the Play billing service's response code (0 is success;
 * IabHelper's own errors are negative) and a message.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public String getMessage() {
		return mMessage;
	}

	public boolean isSuccess() {
		return mResponse == 0; // BILLING_RESPONSE_RESULT_OK
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
