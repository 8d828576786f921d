// Stand-in for com.amazon.inapp.purchasing.Receipt of the Amazon In-App Purchasing SDK (v1), which
// cannot be had here: one thing a user bought, with the purchase token PurchasingManager made for it.
package com.amazon.inapp.purchasing;

public class Receipt {
	private final String sku;
	private final Item.ItemType itemType;
	private final String purchaseToken;
	private final SubscriptionPeriod subscriptionPeriod;

	Receipt(String sku, Item.ItemType itemType, String purchaseToken, SubscriptionPeriod subscriptionPeriod) {
		this.sku = sku;
		this.itemType = itemType;
		this.purchaseToken = purchaseToken;
		this.subscriptionPeriod = subscriptionPeriod;
	}

	public Item.ItemType getItemType() {
		return itemType;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	/** The period of a SUBSCRIPTION; null for other items. */
	public SubscriptionPeriod getSubscriptionPeriod() {
		return subscriptionPeriod;
	}
}
