// Stand-in for com.amazon.inapp.purchasing.ItemDataResponse of the Amazon In-App Purchasing SDK
// (v1), which cannot be had here: the items on sale, which PurchasingManager sends a newly
// registered observer. No sku is asked for, so none is unavailable.
package com.amazon.inapp.purchasing;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ItemDataResponse {
	public static enum ItemDataRequestStatus {
		SUCCESSFUL, SUCCESSFUL_WITH_UNAVAILABLE_SKUS, FAILED;
	}

	private final String requestId;
	private final Map<String, Item> itemData;

	ItemDataResponse(String requestId, Map<String, Item> itemData) {
		this.requestId = requestId;
		this.itemData = itemData;
	}

	public Map<String, Item> getItemData() {
		return itemData;
	}

	/**
	 * Fixed here; the SDK reports the request's status.
	 */
	public ItemDataRequestStatus getItemDataRequestStatus() {
		return ItemDataRequestStatus.SUCCESSFUL;
	}

	public String getRequestId() {
		return requestId;
	}

	public Set<String> getUnavailableSkus() {
		return new HashSet<String>();
	}
}
