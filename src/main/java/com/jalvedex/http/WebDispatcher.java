package com.jalvedex.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The worker threads that run asynchronous URLRequests; onClose stops them and drops the
 * requests still waiting.
 */
public class WebDispatcher {
	/**
	 * At most three requests run at once; later ones wait in the pool's queue.
	 */
	private static final int WORKERS = 3;
	private final ExecutorService workers = Executors.newFixedThreadPool(WORKERS);

	public WebDispatcher() {
	}

	void dispatch(final URLRequest request) {
		workers.execute(new Runnable() {
			public void run() {
				request.fetch();
			}
		});
	}

	public void onClose() {
		// shutdownNow interrupts running fetches and discards the queued ones.
		workers.shutdownNow();
	}
}
