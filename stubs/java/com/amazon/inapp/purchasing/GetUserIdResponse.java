// Stand-in for com.amazon.inapp.purchasing.GetUserIdResponse of the Amazon In-App Purchasing SDK
// (v1), which cannot be had here: PurchasingManager's answer to initiateGetUserIdRequest.
package com.amazon.inapp.purchasing;

public class GetUserIdResponse {
	public static enum GetUserIdRequestStatus {
		SUCCESSFUL;
	}

	private final String requestId;
	private final String userId;

	GetUserIdResponse(String requestId, String userId) {
		this.requestId = requestId;
		this.userId = userId;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * Fixed SUCCESSFUL, unlike the SDK's FAILED.
	 */
	public GetUserIdRequestStatus getUserIdRequestStatus() {
		return GetUserIdRequestStatus.SUCCESSFUL;
	}
}
