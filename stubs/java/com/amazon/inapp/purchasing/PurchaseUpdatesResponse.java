// Stand-in for com.amazon.inapp.purchasing.PurchaseUpdatesResponse of the Amazon In-App Purchasing
// SDK (v1), which cannot be had here: one page of the receipts of what the user has bought. The
// stand-in revokes nothing.
package com.amazon.inapp.purchasing;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PurchaseUpdatesResponse {
	public static enum PurchaseUpdatesRequestStatus {
		SUCCESSFUL, FAILED;
	}

	private final String requestId;
	private final List<Receipt> receipts;
	private final Offset offset;
	private final boolean more;

	PurchaseUpdatesResponse(String requestId, List<Receipt> receipts, Offset offset, boolean more) {
		this.requestId = requestId;
		this.receipts = receipts;
		this.offset = offset;
		this.more = more;
	}

	/** Where the next page starts. */
	public Offset getOffset() {
		return offset;
	}

	/**
	 * Always SUCCESSFUL here; the SDK can report FAILED.
	 */
	public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
		return PurchaseUpdatesRequestStatus.SUCCESSFUL;
	}

	public List<Receipt> getReceipts() {
		return receipts;
	}

	public String getRequestId() {
		return requestId;
	}

	public Set<String> getRevokedSkus() {
		return new HashSet<String>();
	}

	/** True when receipts follow this page: ask for them from getOffset(). */
	public boolean isMore() {
		return more;
	}
}
