/*
 * launchPurchaseFlow, queryInventoryAsync and consumeAsync all use mService, which is only set
 * once the binding made by startSetup connects, so startSetup's listener must report success
 * before they are called. A purchase keeps its request code and listener in fields that
 * launchPurchaseFlow fills and handleActivityResult empties, so only one purchase is tracked at a
 * time. Inventory and consume calls read mService on new threads and post their results back
 * through a main-looper Handler. dispose unbinds and clears the service and any pending purchase
 * listener.
 */
package com.jalvedex.billing3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.jalvedex.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Talks to the Google Play billing service (API version 3, in-app items only): binds it
 * (action com.android.vending.billing.InAppBillingService.BIND, package com.android.vending),
 * checks support, buys through the buy intent the service gives (the result comes back to the
 * activity's onActivityResult, which hands it to handleActivityResult), lists owned purchases and
 * consumes them. Service calls of queryInventoryAsync and consumeAsync run on a thread of their
 * own; every listener is called on the main thread.
 * The public key is not used: PPYBilling gives an empty one, so signatures are not checked here.
 */
public class IabHelper {
	/**
	 * Zero and three are the billing service's own response codes; the negative codes are set here
	 * for failures on this side, so a listener can tell them apart from the service's non-negative
	 * codes.
	 */
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	private static final int IABHELPER_USER_CANCELLED = -1005;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	private Context mContext;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until onServiceConnected, and null again after a disconnect or dispose.
	 */
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;
	/**
	 * Request code and listener of the purchase in flight; a second launchPurchaseFlow before the
	 * first result replaces both, so only the latest purchase is reported.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public static interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public static interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public static interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public static interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
	}

	/**
	 * Binds the billing service; the listener hears whether it supports in-app billing.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				int response;
				try {
					response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
				} catch (RemoteException e) {
					response = IABHELPER_REMOTE_EXCEPTION;
				}
				// Only response 0 counts as supported; any other code, including -1001 from a
				// RemoteException, is passed on with the not-supported message.
				listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
						? "Setup successful." : "Billing v3 is not supported for in-app items."));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When bindService returns false the connection never arrives, so the listener is told
		// here with code 3.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
	}

	public void dispose() {
		// Before setup mServiceConn is null and nothing is unbound; clearing mPurchaseListener
		// makes a later handleActivityResult return false.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	/**
	 * Asks the service for the buy intent of sku and starts it for requestCode; the listener hears
	 * the outcome from handleActivityResult, or at once when the service refuses.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
			String extraData) {
		IabResult failure;
		try {
			// extraData goes to the service as the purchase's developer payload.
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = buy.getInt(RESPONSE_CODE);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buy.getParcelable(BUY_INTENT);
				// The fields are set only when the service gives a buy intent, so a refused launch
				// leaves an earlier pending purchase untouched.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy item " + sku);
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			failure = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		LogUtils.w("purchase of %s not started: %s", sku, failure);
		// Failures are reported at once on the caller's thread, not through the Handler, with a
		// null purchase.
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Takes the purchase screen's result; returns false when requestCode is not the purchase's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Also false when no purchase is pending, for example for a second result with the same
		// code or one after dispose.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs so each purchase is reported once, even if the listener
		// starts another purchase.
		mPurchaseListener = null;
		// A result without RESPONSE_CODE is read as 0 (OK); a null intent gives -1002, though the
		// RESULT_CANCELED check below comes first.
		int response = data != null ? data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) : IABHELPER_BAD_RESPONSE;
		String purchaseData = data != null ? data.getStringExtra(INAPP_PURCHASE_DATA) : null;
		IabResult result;
		Purchase purchase = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			// Example: RESULT_OK with response 7 reports 7; RESULT_OK with response 0 but no
			// purchase data reports -1002; a result code other than OK or canceled with response 0
			// also reports -1002.
			result = new IabResult(response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE,
					"Problem purchasing item.");
		} else {
			try {
				purchase = new Purchase(purchaseData, data.getStringExtra(INAPP_DATA_SIGNATURE));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			} catch (JSONException e) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
			}
		}
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Lists the owned in-app purchases.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				final Inventory inv = new Inventory();
				IabResult result;
				try {
					String token = null;
					int response;
					do {
						Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
						response = owned.getInt(RESPONSE_CODE);
						// Breaking out keeps the non-OK code in response for the result, and
						// purchases from earlier pages stay in inv.
						if (response != BILLING_RESPONSE_RESULT_OK)
							break;
						ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
						ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
						// The data and signature lists are parallel: signature i belongs to
						// purchase i.
						for (int i = 0; i < data.size(); i++)
							inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						token = owned.getString(INAPP_CONTINUATION_TOKEN);
					} while (token != null);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Inventory refresh successful." : "Error refreshing inventory (querying owned items).");
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult done = result;
				mHandler.post(new Runnable() {
					public void run() {
						// inv is passed even on failure and may hold the purchases read before the
						// error.
						listener.onQueryInventoryFinished(done, inv);
					}
				});
			}
		}).start();
	}

	/**
	 * Consumes the purchase, so that its item can be bought again.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// The service identifies the purchase by its token; the sku only goes into the
					// message.
					int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.mToken);
					result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
				}
				final IabResult done = result;
				mHandler.post(new Runnable() {
					public void run() {
						listener.onConsumeFinished(purchase, done);
					}
				});
			}
		}).start();
	}
}
