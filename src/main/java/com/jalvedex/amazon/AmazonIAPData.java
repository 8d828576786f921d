/*
 * Holds the fields of an Amazon in-app purchase receipt and builds the verification request from
 * them. Setters fill one instance, and the copy constructor then copies every field. It serializes
 * them as a JSON object, encrypts that with IOUtils.encrypt, URL-encodes the result, and stores it
 * both as params and inside the verification URL. Only instances made by the copy constructor
 * carry a URL and params; the no-argument constructor leaves both null.
 */
package com.jalvedex.amazon;

import android.net.Uri;
import android.util.Log;

import com.amazon.inapp.purchasing.Item;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONStringer;

public class AmazonIAPData {
	private  String requestID;
	private  int userID;
	private String token;
	private String sku;
	private String appID;
	private String amz_userID;
	private Item.ItemType itemType;
	private String encodeUrl;    // final encode URL
	private String params;			//final encode Params
	
	public AmazonIAPData() {
		
	}
	
	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}
	public void setUserID(int userID) {
		this.userID = userID;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setSKU(String sku) {
		this.sku = sku;
	}
	public void setAppid(String appid) {
		this.appID = appid;
	}
	public void setAmz_userID(String amz_userID) {
		this.amz_userID = amz_userID;
	}
	public void setItemType(Item.ItemType itemType) {
		this.itemType = itemType;
	}
	
	public String getRequestID() {
		return requestID;
	}
	public int getUserID() {
		return userID;
	}
	public String getToken() {
		return token;
	}
	public String getSKU() {
		return sku;
	}
	public String getAppID() {
		return appID;
	}
	public String getAmz_userID() {
		return amz_userID;
	}
	public Item.ItemType getItemType() {
		return itemType;
	}

	
	public AmazonIAPData(AmazonIAPData amazonIAPData) {
			this.requestID = amazonIAPData.getRequestID();
			this.userID = amazonIAPData.getUserID();
			this.token = amazonIAPData.getToken();
			this.sku = amazonIAPData.getSKU();
			this.appID = amazonIAPData.getAppID();
			this.amz_userID = amazonIAPData.getAmz_userID();
			this.itemType = amazonIAPData.getItemType();
			
			JSONStringer js = new JSONStringer();
			try {
				js.object();
				js.key("requestid").value(amazonIAPData.requestID);
				// userid goes into the JSON as a number and the other fields as strings. itemType
				// passes through JSONStringer's value(Object), which writes its string form.
				js.key("userid").value(amazonIAPData.userID);
				js.key("token").value(amazonIAPData.token);
				js.key("sku").value(amazonIAPData.sku);
				js.key("appid").value(amazonIAPData.appID);
				js.key("amz_userid").value(amazonIAPData.amz_userID);
				js.key("itemType").value(amazonIAPData.itemType);
				js.endObject();
				
				LogUtils.d(js.toString());				
				String data = Uri.encode(IOUtils.encrypt(js.toString()));
				//url encode to avoid some special character
				params = data;
				this.encodeUrl = AmazonConfig.PPY_AMAZON_VERIFY_HOST + "social/amazonIapValidate?data=" + params;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	}
	
	public String getURL() {
		Log.i("amazon-encodeURL", encodeUrl);
		return encodeUrl;
	} 
	
	public String getParams() {
		return params;
	}
}
