/*
 * Runs in-app purchases through the IabHelper billing helper, on top of the delegate list kept by
 * PPYBilling15. The constructor starts setup asynchronously. When setup succeeds, support is set
 * and owned items are queried. Every owned or newly bought Purchase goes through verifyPurchases,
 * which records it in purchases by order id and requests consumption. A successful consumption
 * notifies all live delegates and drops the order. purchase() only works after setup succeeded,
 * and the hosting Activity must pass its results to handleActivityResult for the helper to finish
 * a flow.
 */
package com.jalvedex.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalvedex.base.Consts;
import com.jalvedex.billing3.IabHelper;
import com.jalvedex.billing3.IabResult;
import com.jalvedex.billing3.Inventory;
import com.jalvedex.billing3.Purchase;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class PPYBilling extends PPYBilling15 {
	/**
	 * Assigned in the constructor and set to null by clean(). Every method that uses it assumes
	 * setup ran and clean() has not been called.
	 */
	private IabHelper mHelper;
	/**
	 * Pending purchases keyed by order id, so onIABFinished and initPurchaseDB can find them
	 * again. Entries are removed only when consumption succeeds. Writes are synchronized on the
	 * map itself.
	 */
	private HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	static final int RC_REQUEST = 10001; // request code for the purchase dialog

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	/**
	 * Set to true only from the setup callback, and clean() does not reset it. Until it is true,
	 * purchase() reports failure instead of launching a flow.
	 */
	private boolean support = false;
	@Override
	public void clean() {
		// Drops every registered delegate and every pending purchase before releasing the helper.
		listening.clear();
		purchases.clear();
		
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}
	public boolean billingSupported() {
		return support;
	}
	
	// Callback for when the inventory query is finished
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogUtils.d("Query inventory finished.");
			if (result.isFailure()) {
				LogUtils.w("Failed to query inventory: " + result);
			} else {
				LogUtils.d("we have item: %s", inventory.getAllOwnedSkus());
				// Each owned SKU goes through the same record-and-consume path as a fresh
				// purchase.
				for(String key : inventory.getAllOwnedSkus()){
					verifyPurchases(inventory.getPurchase(key));
				}
			}
		}
	};

	/**
	 * The listeners are built before startSetup because the setup callback and later flows use
	 * them. Any exception is only logged, which leaves support false.
	 */
	public PPYBilling(Context con) {
		try{
			mHelper = new IabHelper(con, "");
			// Callback for when a purchase is finished
			mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					LogUtils.d("Purchase finished: " + result);
					Log.d("---iab", "OnIabPurchaseFinishedListener finished: " + result);
					if (result.isFailure()) {
						LogUtils.d("Error purchasing: %s,%s", result, purchase);
						// Passes the numeric response code in the product slot and an empty
						// payload to every live delegate.
						purchaseFailed(""+result.getResponse(), result.getMessage(), "");
						return;
					}
					else{
						LogUtils.d("Purchase successful. purchase: " + purchase + " signature: %s", purchase.getSignature());
						verifyPurchases(purchase);
					}
				}
			};

			// Called when consumption is complete
			mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
				public void onConsumeFinished(Purchase purchase, IabResult result) {
					LogUtils.d("Consumption finished. Purchase: " + purchase + ", result: " + result);
					Log.d("---iab", "OnConsumeFinishedListener finished. Purchase: " + purchase + ", result: " + result);
					if (result.isSuccess()) {
						// successfully consumed, so notify the listeners and forget the purchase
						LogUtils.d("Consumption successful. Provisioning.");
						String order= purchase.getOrderId();
						// Delegates hear of the order before it is removed from the pending map.
						purchaseFinished(order, purchase.getSku(), purchase.getDeveloperPayload());
						synchronized(purchases){
							purchases.remove(order);
						}
					}
					else {
						LogUtils.w("Error while consuming: " + result);
					}
				}
			};	
			
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					LogUtils.d("Setup finished.");

					if (!result.isSuccess()) {
						// There was a problem.
						LogUtils.w("Problem setting up in-app billing: " + result);
						return;
					}
					// Set before the inventory query, so purchases are allowed even if that query
					// throws.
					support = true;

					// IAB is fully set up. Now, let's get an inventory of stuff we own.
					try{
						mHelper.queryInventoryAsync(mGotInventoryListener);
					}catch(Exception e){
						LogUtils.w("failed to query inventory %s", e);
					}
				}
			});
		}catch(Exception e){
			LogUtils.e(e, "Failed to initialize billing");
		}
	}
	
	public void purchase(Activity c, BillingDelegate delegate, String pid, String payload) {
		Log.d("---iab","purchase:"+pid);
		purchase(c,delegate,  pid, false, payload);
	}
	
	@Override
	public void purchase(Activity c, BillingDelegate delegate, String pid, boolean b, String payload) {
		// The delegate is registered before launching so that it receives the eventual finished or
		// failed callback.
		if(billingSupported()){
			register(delegate);
			mHelper.launchPurchaseFlow(c, pid, RC_REQUEST, mPurchaseFinishedListener, payload);
		}
		else{
			purchaseFailed(pid, "You are not allowed to make payments!");
		}
	}

	/**
	 * The first Purchase stored for an order id is kept, and a later one with the same id is only
	 * logged. Consumption is still requested for the Purchase passed in.
	 */
	public void verifyPurchases(Purchase p){
		Log.i("----iab-----",p.getOrderId()+"purchase"+p);
		if(!purchases.containsKey(p.getOrderId())){
			synchronized(purchases){
				purchases.put(p.getOrderId(),p);
			}
		}
		else{
			LogUtils.d("purchase contains purchase for orderid: %s, old p: %s, new p: %s", p.getOrderId(), p, purchases.get(p.getOrderId()));
		}
		
		LogUtils.d("verify purchase: %s, signature: %s", p, p.getSignature());
		Log.d("---iab","verify:"+p.getOriginalJson()+"___signature:___" +p.getSignature() );
		mHelper.consumeAsync(p, mConsumeFinishedListener);
	}
	/**
	 * Cleared weak references are skipped but left in the list. On success the order id is
	 * delivered in the response argument.
	 */
	private void purchaseFinished(String transactionid,String productIdentifier,String payload){
		if(listening.size() > 0){
			for(int i=0;i<listening.size();i++){
				if(listening.get(i).get()!=null)
					listening.get(i).get().onBillingFinished(true,productIdentifier,transactionid, payload);					
			}
		}			
	}
	private void purchaseCancel(String pid) {
		LogUtils.w("You've canceled the payment");
	}
	private void purchaseFailed(String productIdentifier,String error){
		purchaseFailed(productIdentifier,error,null);
	}
	/**
	 * Mirrors purchaseFinished, but reports failure and passes the error text in the response
	 * argument.
	 */
	private void purchaseFailed(String productIdentifier,String error, String payload){
		if(listening.size() > 0){
			for(int i=0;i<listening.size();i++){
				if(listening.get(i).get()!=null)
					listening.get(i).get().onBillingFinished(false, productIdentifier,error, payload);					
			}
		}			
	}

	@Override
	public void onIABFinished(boolean success, String rid, String response){
		if(success)
		{  
			String data=IOUtils.decrypt(response);  
			JSONObject json = LangUtils.parseJsonObject(data);
			if (LogUtils.D) LogUtils.d("request purchase result: %s", json.toString());
			
			Log.d("---iab","purchase result:"+json.toString());

			int status = json.optInt("status");
			String orderid = json.optString("orderId");
			Purchase pur = purchases.get(orderid);
			if(pur != null){
				if ( status >= 0){
					if(pur!=null && Consts.PurchaseState.valueOf(pur.getPurchaseState()) == Consts.PurchaseState.PURCHASED)
						mHelper.consumeAsync(pur, mConsumeFinishedListener);
				} else {
					String error = null;
					if (json.optString("error") != null && json.optString("error").length() > 0)
						error = json.optString("error");
					purchaseFailed(pur.getSku(),(error),pur.getDeveloperPayload());
				}
			}
			else{
				LogUtils.w("can't find purchase by: %s", json);
			}
		}else{
			// On failure, delegates are told first, with an empty product id; the reply is
			// decrypted and parsed only for logging.
			purchaseFailed("","Transaction error");
			String data=IOUtils.decrypt(response);  
			JSONObject json = LangUtils.parseJsonObject(data);
			Log.d("---iab","purchase result:"+json.toString());
		}
	}
	
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
		return mHelper.handleActivityResult(requestCode, resultCode, data); 
	}
	
	@Override 
	public void initPurchaseDB(int uid){
		for(Purchase p : purchases.values()){
			verifyPurchases(p);
		}
	}
}
