/*
 * Stand-in for the Google Play Store's in-app billing service (the service behind
 * com.android.vending.billing.InAppBillingService.BIND, API version 3), which is not part of this
 * project. install() registers it with Robolectric for that bind intent. It answers "billing
 * unavailable" (3) to every call until a test's own setSelling(true); then it sells: getBuyIntent
 * makes a purchase the user owns and gives a PendingIntent for the purchase screen. No
 * screen runs here: the screen's intent carries the result the screen gives back to the activity
 * (RESPONSE_CODE, INAPP_PURCHASE_DATA, and an empty INAPP_DATA_SIGNATURE: nothing checks it).
 * getPurchases lists the owned purchases, consumePurchase consumes one by its token.
 */
package com.jalvedex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

public class PlayBillingService extends IInAppBillingService.Stub {
	private static final int OK = 0;
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_ALREADY_OWNED = 7;
	private static final int ITEM_NOT_OWNED = 8;

	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>(); // token -> sku, data
	private boolean selling;
	private int orders;

	/** Makes a new, unpaid service the one that binding the billing service reaches. */
	public static PlayBillingService install() {
		PlayBillingService service = new PlayBillingService();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
		return service;
	}

	public synchronized void setSelling(boolean selling) {
		this.selling = selling;
	}

	@Override
	public synchronized int isBillingSupported(int apiVersion, String packageName, String type) {
		return selling ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle out = new Bundle();
		out.putInt("RESPONSE_CODE", !selling ? BILLING_UNAVAILABLE : owns(sku) ? ITEM_ALREADY_OWNED : OK);
		if (out.getInt("RESPONSE_CODE") != OK)
			return out;
		try {
			orders++;
			String token = "token." + packageName + "." + orders;
			// Any sku sells here, where Play answers an error for a product the app does not list.
			String data = new JSONObject().put("orderId", "GPA.0000-" + orders).put("packageName", packageName)
					.put("productId", sku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
			owned.put(token, new String[] { sku, data });
			Application app = RuntimeEnvironment.getApplication();
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
					.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", "");
			out.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, orders, screen, PendingIntent.FLAG_IMMUTABLE));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle out = new Bundle();
		out.putInt("RESPONSE_CODE", selling ? OK : BILLING_UNAVAILABLE);
		if (!selling)
			return out;
		// All owned purchases come in one page, whatever the type or continuation token, and no
		// continuation token is returned.
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] p : owned.values()) {
			skus.add(p[0]);
			data.add(p[1]);
			signatures.add("");
		}
		out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return out;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (!selling)
			return BILLING_UNAVAILABLE;
		return owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
	}

	private boolean owns(String sku) {
		for (String[] p : owned.values())
			if (p[0].equals(sku))
				return true;
		return false;
	}
}
