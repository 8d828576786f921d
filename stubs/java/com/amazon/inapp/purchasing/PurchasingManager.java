// Stand-in for com.amazon.inapp.purchasing.PurchasingManager of the Amazon In-App Purchasing SDK
// (v1), which cannot be had here: a small store in this process. Every answer goes to the
// registered observer on the main thread. Registering answers that the SDK is available (sandbox),
// the items on sale and the first page of the user's purchase updates. The user is an id kept in
// the app's preferences ("amazon.inapp.purchasing"); the store remembers what each user bought.
// Nothing is on sale, so every purchase FAILS (unpaid), until a test's own call to sell() puts
// items on sale.
package com.amazon.inapp.purchasing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

public class PurchasingManager {
	/** Receipts in one purchase updates response. */
	static final int PAGE = 2;

	private static BasePurchasingObserver observer;
	private static final HashMap<String, Item> onSale = new HashMap<String, Item>();
	private static final HashMap<String, Vector<Receipt>> bought = new HashMap<String, Vector<Receipt>>();

	/** Only tests call this: from now on the store sells these items (and no others). */
	public static synchronized void sell(Item... items) {
		onSale.clear();
		for (Item item : items)
			onSale.put(item.getSku(), item);
	}

	public static synchronized void registerObserver(BasePurchasingObserver o) {
		observer = o;
		answer(new Runnable() {
			public void run() {
				observer().onSdkAvailable(true);
			}
		});
		final ItemDataResponse items = new ItemDataResponse(newId(), new HashMap<String, Item>(onSale));
		answer(new Runnable() {
			public void run() {
				observer().onItemDataResponse(items);
			}
		});
		initiatePurchaseUpdatesRequest(new Offset(0));
	}

	public static synchronized String initiateGetUserIdRequest() {
		final GetUserIdResponse response = new GetUserIdResponse(newId(), userId());
		answer(new Runnable() {
			public void run() {
				observer().onGetUserIdResponse(response);
			}
		});
		return response.getRequestId();
	}

	public static synchronized String initiatePurchaseRequest(String sku) {
		Item item = onSale.get(sku);
		final PurchaseResponse response;
		if (item == null) {
			response = new PurchaseResponse(newId(), PurchaseResponse.PurchaseRequestStatus.FAILED, null);
		} else {
			// A sku not on sale answers FAILED; this stub never answers INVALID_SKU or
			// ALREADY_ENTITLED, which the SDK's enum offers.
			SubscriptionPeriod period = item.getItemType() == Item.ItemType.SUBSCRIPTION
					? new SubscriptionPeriod(new Date(), null) : null;
			Receipt receipt = new Receipt(sku, item.getItemType(), UUID.randomUUID().toString(), period);
			receipts().add(receipt);
			response = new PurchaseResponse(newId(), PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL, receipt);
		}
		// The store's purchase screen opens first and answers from there, so answers already on
		// their way (the user id asked for when the SDK became available) come before it.
		answer(new Runnable() {
			public void run() {
				answer(new Runnable() {
					public void run() {
						observer().onPurchaseResponse(response);
					}
				});
			}
		});
		return response.getRequestId();
	}

	public static synchronized String initiatePurchaseUpdatesRequest(Offset offset) {
		Vector<Receipt> all = receipts();
		int end = Math.min(offset.position + PAGE, all.size());
		List<Receipt> page = new ArrayList<Receipt>(all.subList(Math.min(offset.position, end), end));
		final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(newId(), page, new Offset(end), end < all.size());
		answer(new Runnable() {
			public void run() {
				observer().onPurchaseUpdatesResponse(response);
			}
		});
		return response.getRequestId();
	}

	private static synchronized BasePurchasingObserver observer() {
		return observer;
	}

	private static Vector<Receipt> receipts() {
		String user = userId();
		Vector<Receipt> receipts = bought.get(user);
		if (receipts == null) {
			receipts = new Vector<Receipt>();
			bought.put(user, receipts);
		}
		return receipts;
	}

	/**
	 * The user here is a random id kept in preferences, not the signed-in Amazon account the SDK
	 * reports.
	 */
	private static String userId() {
		SharedPreferences prefs = observer.context.getSharedPreferences("amazon.inapp.purchasing", Context.MODE_PRIVATE);
		String user = prefs.getString("user", null);
		if (user == null) {
			user = UUID.randomUUID().toString();
			prefs.edit().putString("user", user).commit();
		}
		return user;
	}

	private static String newId() {
		return UUID.randomUUID().toString();
	}

	private static void answer(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
