// Stand-in for com.amazon.inapp.purchasing.Item of the Amazon In-App Purchasing SDK (v1), which
// cannot be had here: an item of the store's catalogue. Tests build the items they put on sale
// (PurchasingManager.sell).
package com.amazon.inapp.purchasing;

public class Item {
	public static enum ItemType {
		CONSUMABLE, ENTITLED, SUBSCRIPTION;
	}

	private final String sku;
	private final ItemType itemType;
	private final String title;
	private final String price;
	private final String description;

	public Item(String sku, ItemType itemType, String title, String price, String description) {
		this.sku = sku;
		this.itemType = itemType;
		this.title = title;
		this.price = price;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public ItemType getItemType() {
		return itemType;
	}

	public String getPrice() {
		return price;
	}

	public String getSku() {
		return sku;
	}

	public String getTitle() {
		return title;
	}
}
