package com.obsavel.billing.google;

import android.content.Context;
import android.os.Handler;

/**
 * Stand-in for the Google Play billing client: a store account that owns nothing. Only a test
 * may record a purchase (recordPurchase); nothing in the app does.
 */
public class BillingManager {
	private static final String PREFS = "billing_purchases";
	private static BillingManager instance;

	private BillingManager() {
	}

	/** The billing service answers. */
	public static boolean isAvailable() {
		return true;
	}

	public static synchronized BillingManager getInstance() {
		if (instance == null) {
			instance = new BillingManager();
		}
		return instance;
	}

	/** The product id if the account owns it, else "". */
	public String queryPurchase(Context context, String productId) {
		boolean owned = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(productId, false);
		return owned ? productId : "";
	}

	/** Refreshes the owned products, then sends an empty message what to handler. */
	public void queryPurchasesAsync(Context context, Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}

	/** Closes the connection to the billing service. */
	public void release() {
		synchronized (BillingManager.class) {
			instance = null;
		}
	}

	/** For tests only: the account now owns productId. */
	public static void recordPurchase(Context context, String productId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(productId, true).commit();
	}
}
