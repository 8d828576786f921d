package com.jalvedex.billing;

import android.app.Activity;
import android.content.Context;

import com.jalvedex.base.EngineConfig;
import com.jalvedex.base.EngineManager;

/**
 * Holds the one billing of the app: PPYBilling (Google Play), or PPYBilling15 (Amazon) when
 * EngineConfig.isAmazon.
 */
public class PPYBillingManager {
	/**
	 * Declared as PPYBilling15, so both PPYBilling and PPYBilling15 fit here.
	 */
	private static PPYBilling15 billing;

	/**
	 * The billing that initialize made, or null before it.
	 */
	public static PPYBilling15 getBilling() { return billing; }

	/**
	 * Creates the billing on the first call; later calls keep it.
	 */
	public static void initialize(Context ctx) {
		// isAmazon is read here. Before EngineConfig.initialize it is false, and Google Play
		// billing is made.
		if (billing == null)
			billing = EngineConfig.isAmazon ? new PPYBilling15() : new PPYBilling(ctx);
	}

	/**
	 * Script 481: sets billing up for the running activity and the logged-in user, whose
	 * purchases that wait are taken up again.
	 */
	public static void initPurchase(Activity activity) {
		initialize(activity);
		// The waiting purchases are looked up for the uid of the session at this moment.
		billing.initPurchaseDB(EngineManager.getGameSession().getUID());
	}
}
