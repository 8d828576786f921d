/*
 * Base billing class that keeps a list of weakly referenced BillingDelegates and implements the
 * IAB delegate callback. Most of its methods are empty defaults for subclasses. purchase and
 * initPurchaseDB use Amazon in-app purchasing only when LangUtils.existClass reports the named
 * class absent. A purchase registers a new AmazonObserver with PurchasingManager. Its callbacks
 * fill one shared AmazonIAPData and hand each response to an AsyncTask. A successful purchase is
 * stored in PPYPurchaseDatabase and then submitted through sendRequest. A successful reply in
 * onIABFinished deletes the stored record. initPurchaseDB must run before a purchase completes,
 * because the purchase task writes to the database it opens.
 */
package com.jalvedex.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.jalvedex.amazon.AmazonIAPData;
import com.jalvedex.base.PPYIABInterfaceBase;
import com.jalvedex.base.RR;
import com.jalvedex.billing3.Purchase;
import com.jalvedex.utils.LangUtils;
import com.jalvedex.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONStringer;

public class PPYBilling15 implements PPYIABInterfaceBase.IABDelegate {
    AmazonObserver observer;

    /**
     * Called once per outcome. The isSuccess flag tells callers whether response carries a
     * transaction id or error text.
     */
    public interface BillingDelegate {
        public void onBillingFinished(boolean isSuccess,String productIdentifier,String response, String payload);
    }

    /**
     * Weak references let delegates be garbage-collected without unregistering. Vector
     * synchronizes element access, and register/unregister also lock this object.
     */
    protected Vector<WeakReference<BillingDelegate>> listening = new Vector<WeakReference<BillingDelegate>>();

    /**
     * One record shared by all observer callbacks. Each new AmazonObserver replaces it, and each
     * purchase response overwrites its fields.
     */
    AmazonIAPData amazonIAPData = null;
    private String appID;

    /**
     * Stored by initPurchaseDB and written into each Amazon purchase record as the user id.
     */
    private int papayaid;
    /**
     * Stays null until initPurchaseDB runs. sendPurchaseRequest and PurchaseAsyncTask use it
     * without a null check, while onIABFinished checks it.
     */
    private PPYPurchaseDatabase _adb = null;

    public void clean() {}

    /**
     * These defaults report no support, and PPYBilling overrides billingSupported.
     */
    public boolean checkSupport() {
        return false;
    }
    public boolean billingSupported() {
        return false;
    }
    public boolean billingV2Supported() {
        return false;
    }
    /**
     * Only c is used here, as the observer's context; b and payload are ignored. A fresh observer
     * is created and registered on every call. If the class check finds the class, only a resource
     * string is logged: the delegate is neither registered nor notified.
     */
    public void purchase(Activity c, BillingDelegate delegate,String pid, boolean b, String payload) {
        // amazon iap
        if(!LangUtils.existClass("com.android.vending.billing.InAppBillingService.BIND")){
            // Create our Observer, which will receive notifications from the
            // PurchasingService

            AmazonObserver amazonObserver = new AmazonObserver(c);

            // Register our Observer with the PurchasingService.
            PurchasingManager.registerObserver(amazonObserver);

            PurchasingManager.initiatePurchaseRequest(pid);
            register(delegate);
        }else{
            LogUtils.e(RR.getString("bill_nopurchase"));
        }
    }
    public void purchase(Activity c, BillingDelegate delegate,String pid,String payload){
        purchase(c, delegate, pid, false, payload);
    }

    public void sendItemsRequest() {}

    public void setItems(@SuppressWarnings("rawtypes") Vector s) {}

    public String getItemId(String key) {
        return null;
    }

    /**
     * Delegates are compared by identity, so registering the same delegate twice leaves one entry
     * and it gets one callback per outcome.
     */
    public synchronized void register(BillingDelegate object) {
        for(int i=0;i<listening.size();i++){
            if(listening.get(i).get()==object) return;
        }
        listening.add(new WeakReference<BillingDelegate>(object));
    }
    /**
     * Removes only the first matching entry. A cleared reference cannot match a non-null delegate.
     */
    public synchronized void unregister(BillingDelegate object) {
        for(int i=0;i<listening.size();i++){
            if(listening.get(i).get()==object){
                listening.remove(i);
                break;
            }
        }
    }
    /**
     * Any Throwable, including class-loading errors from the Amazon or database classes, is caught
     * and logged so startup continues.
     */
    public void initPurchaseDB(int uid){
        if(!LangUtils.existClass("com.android.vending.billing.InAppBillingService.BIND")){
            papayaid = uid;
            try{
                _adb = new PPYPurchaseDatabase(uid);
                sendPurchaseRequest();
            }catch(Throwable e){
                LogUtils.e(e, "Failed to sendPurchaseRequest");
            }
        }
    }
    /**
     * Resubmits every stored Amazon record. A null array means nothing is stored.
     */
    protected void sendPurchaseRequest(){
        // amazon iap requests
        AmazonIAPData[] amz_Data = _adb.getAmazonFromDB();
        if (amz_Data != null){
            for(int i=0; i<amz_Data.length;i++){
                sendRequest(amz_Data[i]);
            }
        }
    }
    public void setPurchaseDetail(String pid, JSONStringer payment) {
    }
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Callbacks follow the SDK order: SDK available leads to a user-id request, then a user-id
     * response. Purchase responses are recorded and processed off the main thread.
     */
    public class AmazonObserver extends BasePurchasingObserver{
        private static final String TAG = "Amazon-IAP";

        public AmazonObserver(Context beginningActivity) {
            super(beginningActivity);
            // Each observer starts a new shared record and sets appID to null.
            amazonIAPData = new AmazonIAPData();
            appID = null;
        };

        @Override
        public void onSdkAvailable(boolean isSandboxMode) {
            Log.v(TAG, "onSdkAvailable recieved: Response -" + isSandboxMode);
            // Asks for the user id as soon as the SDK reports it is ready.
            PurchasingManager.initiateGetUserIdRequest();
        }

        @Override
        public void onGetUserIdResponse(GetUserIdResponse getUserIdResponse) {
            Log.v(TAG, "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
            Log.v(TAG, "RequestId:" + getUserIdResponse.getRequestId());
            Log.v(TAG, "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

            // The user id goes into the shared record before the task runs. The task itself only
            // checks the status.
            amazonIAPData.setAmz_userID(getUserIdResponse.getUserId());

            new GetUserIdAsyncTask().execute(getUserIdResponse);
        }

        @Override
        public void onItemDataResponse(ItemDataResponse itemDataResponse) {

            Log.v(TAG, "onItemDataResponse recieved");
            Log.v(TAG, "ItemDataRequestStatus"+itemDataResponse.getItemDataRequestStatus());
            Log.v(TAG, "ItemDataRequestId"+ itemDataResponse.getRequestId());
            new ItemDataAsyncTask().execute(itemDataResponse);
        }

        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            LogUtils.w("onpurchase response !");
            Log.e("---11111","44444");
            // Fields are filled on the callback thread before the task starts. When there is no
            // receipt, the token, type and SKU keep their earlier values.
            amazonIAPData.setRequestID(purchaseResponse.getRequestId());
            amazonIAPData.setUserID(papayaid);
            if(purchaseResponse.getReceipt() != null){
                amazonIAPData.setToken(purchaseResponse.getReceipt().getPurchaseToken());
                amazonIAPData.setItemType(purchaseResponse.getReceipt().getItemType());
                amazonIAPData.setSKU(purchaseResponse.getReceipt().getSku());
            }
            amazonIAPData.setAppid(appID);
            new PurchaseAsyncTask().execute(purchaseResponse);

        }

        @Override
        public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
            Log.e("---11111","55555");
            Log.v(TAG, "onPurchaseUpdatesRecived recieved: Response -" + purchaseUpdatesResponse);
            Log.v(TAG, "PurchaseUpdatesRequestStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());
            Log.v(TAG, "RequestID:" + purchaseUpdatesResponse.getRequestId());

            new PurchaseUpdatesAsyncTask().execute(purchaseUpdatesResponse);
        }

        private void printReceipt(Receipt receipt) {
            Log.v(TAG, String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s", receipt.getItemType(), receipt.getSku(),receipt.getSubscriptionPeriod() ));
        }

        /**
         * Only logs. When some SKUs are unavailable, control falls through, so those SKUs are
         * logged and then every available item is logged too.
         */
        private class ItemDataAsyncTask extends AsyncTask<ItemDataResponse, Void, Void> {
            @Override
            protected Void doInBackground(ItemDataResponse... params) {
                ItemDataResponse itemDataResponse = params[0];
                switch (itemDataResponse.getItemDataRequestStatus()) {
                case SUCCESSFUL_WITH_UNAVAILABLE_SKUS:
                    for (String sku : itemDataResponse.getUnavailableSkus()) {
                        Log.v(TAG, "Unavailable SKU:" + sku);
                    }
                    // $FALL-THROUGH$

                case SUCCESSFUL:
                    Map<String, Item> items = itemDataResponse.getItemData();
                    final Set<String> keys = items.keySet();
                    for (final String key : keys) {
                        final Item i = items.get(key);
                        Log.v(TAG, String.format("Item: %s\n Type: %s\n SKU: %s\n Price: %s\n Description: %s\n",i.getTitle(), i.getItemType(),i.getSku(),i.getPrice(),i.getDescription()));
                    }
                    break;

                case FAILED:
                    break;
                default:
                    break;
                }
                return null;
            }
        }
        private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean>{
            @Override
            protected Boolean doInBackground(GetUserIdResponse... params) {
                Boolean setConstant = false;
                GetUserIdResponse getUserIdResponse = params[0];
                // Returns true only for SUCCESSFUL; onPostExecute takes no action on the result.
                if(getUserIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) { //1. Get UserId and check for successful request

                    getUserIdResponse.getUserId(); //2. Get User ID
                    setConstant = true;

                } else {
                    // Log this error.
                    Log.v(TAG, "onGetUserIdResponse: Unable to get user ID.");
                }
                return setConstant;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(result)
                {

                }
            }
        }
        /**
         * SUCCESSFUL stores the shared record and returns true. ALREADY_ENTITLED returns true
         * without storing. Every other status returns false, so nothing is sent.
         */
        private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {
            @Override
            protected Boolean doInBackground(PurchaseResponse... params) {
                Boolean setConstant;
                PurchaseResponse purchaseResponse = params[0];

                switch (purchaseResponse.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    // Stored before the server request, so an unanswered or failed request leaves
                    // the record for initPurchaseDB to resend. Deletion happens only in
                    // onIABFinished on success.
                    _adb.insertPurchase(amazonIAPData);
                    setConstant = true;
                    Receipt receipt = purchaseResponse.getReceipt();
                    switch (receipt.getItemType()) {
                    case SUBSCRIPTION:

                        break;

                    case CONSUMABLE:

                        Log.i(TAG, "consumable");
                        break;

                    case ENTITLED:
                        // Nothing to do
                        break;
                    }
                    printReceipt(purchaseResponse.getReceipt());

                    break;

                case ALREADY_ENTITLED:

                    purchaseResponse.getRequestId();

                    setConstant = true;

                    break;

                case INVALID_SKU:
                    setConstant = false;
                    break;

                case FAILED:
                    setConstant = false;

                    break;
                default:
                    setConstant = false;
                    break;
                }
                return setConstant;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(result)
                {
                    Log.v("Amazon-IAP", "update1");
                    // Runs on the main thread after doInBackground returned true, and submits the
                    // shared record.
                    sendRequest(amazonIAPData);
                }
            }
        }

        /**
         * Logs revoked SKUs and every receipt, and tracks the subscription periods that share the
         * latest start date. It requests further pages while more remain.
         */
        private class PurchaseUpdatesAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {
            @Override
            protected Boolean doInBackground(PurchaseUpdatesResponse... params) {
                final PurchaseUpdatesResponse purchaseUpdatesResponse = params[0];

                Boolean setConstant;
                for (final String sku : purchaseUpdatesResponse.getRevokedSkus()) {
                    Log.v(TAG, "Revoked Sku:" + sku);
                }

                switch (purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus()) {
                case SUCCESSFUL:
                    LinkedList<SubscriptionPeriod> currentSubscriptionPeriods = new LinkedList<SubscriptionPeriod>();
                    SubscriptionPeriod latestSubscriptionPeriod = null;
                    final List<Receipt> receipts = purchaseUpdatesResponse.getReceipts();

                    for (final Receipt receipt : receipts) {
                        final String sku = receipt.getSku();
                        switch (receipt.getItemType()) {
                        case CONSUMABLE:
                            // Do nothing for now.
                            break;
                        case ENTITLED:
                            // Do nothing for now.
                            break;

                        case SUBSCRIPTION:

                            final SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
                            final Date thisRequestStartDate = subscriptionPeriod.getStartDate();

                            // Keeps only periods with the greatest start date. For example, start
                            // days 3, 7, 7 leave two day-7 periods, and a later day-5 receipt is
                            // ignored.
                            if (latestSubscriptionPeriod == null || thisRequestStartDate.after(latestSubscriptionPeriod.getStartDate())) {
                                // This receipt is for a subscription with the latest start date so far; clear currentSubscriptionPeriods and store
                                // the period of this latest subscription.
                                currentSubscriptionPeriods.clear();
                                latestSubscriptionPeriod = subscriptionPeriod;
                                currentSubscriptionPeriods.add(latestSubscriptionPeriod);

                            } else if (thisRequestStartDate.equals(latestSubscriptionPeriod.getStartDate())) {
                                // This request has the same start date as the latest subscription; keep track of it as well.
                                currentSubscriptionPeriods.add(receipt.getSubscriptionPeriod());
                            }
                            break;
                        }
                        printReceipt(receipt);
                    }

                    if (latestSubscriptionPeriod != null) {
                        // Some receipt of a subscription was found

                        for (final SubscriptionPeriod subscriptionPeriod : currentSubscriptionPeriods) {
                            if (subscriptionPeriod.getEndDate() == null ) {
                                break;
                            }

                        }
                    }

                    final Offset newOffset = purchaseUpdatesResponse.getOffset();

                    // The next page arrives through onPurchaseUpdatesResponse again, and is
                    // processed by a new task.
                    if (purchaseUpdatesResponse.isMore()) {
                        Log.v(TAG, "Initiating Another Purchase Updates with offset: " + newOffset.toString());
                        PurchasingManager.initiatePurchaseUpdatesRequest(newOffset);
                    }
                    setConstant = true;

                    break;
                case FAILED:
                    setConstant = false;
                    break;
                default:
                    setConstant = false;
                }
                return setConstant;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if(result)
                {
                    Log.v("Amazon-IAP", "update2");
                }
            }
        }
    }

    // amazon iap
    public void sendRequest(AmazonIAPData amazonIAPData) {
        // Builds a new AmazonIAPData from the given record and submits its params under its
        // request id, with this object as the delegate for the reply.
        AmazonIAPData amz_IAP = new AmazonIAPData(amazonIAPData);
        LogUtils.w("Amazon-IAP  %s", "" + amz_IAP.getURL());
        PPYIABInterfaceBase.getInstance().purchaseRequest(amz_IAP.getParams(), amz_IAP.getRequestID(), this);
    }

    /**
     * Empty hooks; PPYBilling overrides the Purchase overload.
     */
    public void verifyPurchases(String data,String signature, @SuppressWarnings("rawtypes") ArrayList ids, String gift){
    }

    public void verifyPurchases(Purchase p){
    }

    @Override
    public void onIABFinished(boolean success, String id, String response){
        if(success)
        {
            if(_adb!=null)
             _adb.deletePurchase(id);
        }
    }

}
