// Stand-in for com.amazon.inapp.purchasing.PurchaseResponse of the Amazon In-App Purchasing SDK
// (v1), which cannot be had here: PurchasingManager's answer to initiatePurchaseRequest.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
	public static enum PurchaseRequestStatus {
		SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED;
	}

	private final String requestId;
	private final PurchaseRequestStatus status;
	private final Receipt receipt;

	PurchaseResponse(String requestId, PurchaseRequestStatus status, Receipt receipt) {
		this.requestId = requestId;
		this.status = status;
		this.receipt = receipt;
	}

	public PurchaseRequestStatus getPurchaseRequestStatus() {
		return status;
	}

	/** What was bought; null unless the purchase was SUCCESSFUL. */
	public Receipt getReceipt() {
		return receipt;
	}

	public String getRequestId() {
		return requestId;
	}
}
