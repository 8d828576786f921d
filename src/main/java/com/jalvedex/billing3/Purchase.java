package com.jalvedex.billing3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the Play billing service reports it: the purchase data JSON
 * (INAPP_PURCHASE_DATA: orderId, productId, purchaseState, developerPayload, purchaseToken) and
 * its signature.
 */
public class Purchase {
	private String mOrderId;
	private String mSku;
	private int mPurchaseState;
	private String mDeveloperPayload;
	String mToken;
	private String mOriginalJson;
	private String mSignature;

	Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getSku() {
		return mSku;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
