// Stand-in for com.amazon.inapp.purchasing.BasePurchasingObserver of the Amazon In-App Purchasing
// SDK (v1), which cannot be had here: what PurchasingManager answers, on the main thread. Each
// callback does nothing until a subclass overrides it.
package com.amazon.inapp.purchasing;

import android.content.Context;

public class BasePurchasingObserver {
	final Context context;

	public BasePurchasingObserver(Context context) {
		this.context = context;
	}

	public void onGetUserIdResponse(GetUserIdResponse response) {
	}

	public void onItemDataResponse(ItemDataResponse response) {
	}

	public void onPurchaseResponse(PurchaseResponse response) {
	}

	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
	}

	public void onSdkAvailable(boolean isSandboxMode) {
	}
}
