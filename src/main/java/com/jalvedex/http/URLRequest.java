package com.jalvedex.http;

import com.jalvedex.base.EngineManager;
import com.jalvedex.utils.IOUtils;
import com.jalvedex.utils.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request of url. start(true) runs it on the WebDispatcher's worker threads, start(false)
 * on the calling thread. The delegate hears requestFinished on a 2xx answer (getData holds the
 * body) and requestFailed otherwise, with the status or -1 when the connection failed; both on the
 * thread that ran the request. A subclass may set postData (then the request is a POST) and
 * timeout (milliseconds, 0 for the default).
 */
public class URLRequest {
	public static interface RequestDelegate {
		void requestFailed(URLRequest request, int statusCode);
		void requestFinished(URLRequest request);
	}

	public URL url;
	protected byte[] postData;
	protected int timeout;
	private RequestDelegate delegate;
	private byte[] data;

	public URLRequest() {
	}

	public byte[] getData() {
		return data;
	}

	public void setDelegate(RequestDelegate delegate) {
		this.delegate = delegate;
	}

	public void start(boolean async) {
		if (async)
			EngineManager.getDispatcher().dispatch(this);
		else
			fetch();
	}

	void fetch() {
		int status = -1;
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				// HttpURLConnection treats 0 as no time limit.
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				if (postData != null) {
					// setDoOutput must come before getOutputStream.
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					OutputStream out = conn.getOutputStream();
					out.write(postData);
					out.close();
				}
				// getResponseCode blocks until the answer arrives; the body of a non-2xx answer is
				// not read.
				status = conn.getResponseCode();
				if (status >= 200 && status < 300) {
					InputStream in = conn.getInputStream();
					try {
						data = IOUtils.dataFromStream(in);
					} finally {
						in.close();
					}
				}
			} finally {
				// Disconnected even when reading the body fails.
				conn.disconnect();
			}
		} catch (Exception e) {
			LogUtils.w("Request %s failed: %s", url, e);
			// Any exception, even after a 2xx status was read, makes the request fail with -1.
			status = -1;
		}
		// The delegate is called outside the try, so its exceptions are not caught here.
		if (delegate == null)
			return;
		if (status >= 200 && status < 300)
			delegate.requestFinished(this);
		else
			delegate.requestFailed(this, status);
	}
}
