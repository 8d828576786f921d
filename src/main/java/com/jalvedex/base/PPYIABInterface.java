/*
 * Sends purchase receipts for server verification and reports the outcome to an IABDelegate.
 * purchaseRequest picks the Google or Amazon verify endpoint. It sends through the Papaya thread
 * manager when the config has iab_potp, and otherwise issues an HTTP request against a fixed base
 * URL with this object as its delegate. A failure reports false with no data; a success decodes
 * the body as UTF-8 and reports it on the UI thread.
 */
package com.jalvedex.base;

import com.jalvedex.game.GameUtils;
import com.jalvedex.http.URLRequest;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LogUtils;

import edu.umd.cs.findbugs.annotations.NonNull;

import java.net.URL;

public class PPYIABInterface extends PPYIABInterfaceBase implements URLRequest.RequestDelegate{
	
	public class IABRequest extends URLRequest {
		public String requestId;
		public IABDelegate delegate;
		
		public IABRequest(@NonNull String _url, String rid, IABDelegate del) {
			try {
				URL IABServer = new URL("https://payment.iab-server.example/");
				url = GameUtils.url(_url, IABServer);
				requestId = rid;
				delegate = del;
			} catch (Exception e) {
				LogUtils.w("Failed to create base url :%s", e);
			}
		}
	}
	
	@Override
	public void requestFailed(URLRequest failRequest, int statusCode) {
		// The cast holds because the HTTP path below always starts an IABRequest.
		IABRequest r = (IABRequest)failRequest;
		if(r.delegate != null) 
			r.delegate.onIABFinished(false, r.requestId, null);
		
	}
	@Override
	public void requestFinished(URLRequest finishedRequest) {
		final IABRequest r = (IABRequest)finishedRequest;
		if(r.delegate != null) {
			EngineManager.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					String data = IOUtils.decodeData(r.getData(), "UTF-8");
					LogUtils.d("---iab result: %s, %s", data, IOUtils.decrypt(data));
					r.delegate.onIABFinished(true, r.requestId, data);
				}
			});
		}
	}
		
	@Override
	public void purchaseRequest(String param, String id, IABDelegate delegate) {
		String server_interface = "google_iab_verify";

		if (EngineConfig.isAmazon) {
			server_interface = "amazonIapValidate";
		}
		if (EngineConfig.CONFIG.containsKey("iab_potp")) {
			EngineManager.papaya().send(173, EngineConfig.GAMEID * 100, -1, server_interface, param);
		} else {
			IABRequest request = new IABRequest(server_interface + "?ispotp=True&x=" + param, id, delegate);
			request.setDelegate(this);
			request.start(true);
		}
		
	}
}
