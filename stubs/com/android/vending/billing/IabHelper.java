/*
 * STAND-IN for the in-app billing service (not rebuilt here). It holds only the members that
 * VersionHelper and UpgradeFragment call. It answers unpaid: nothing is owned unless a test
 * calls SetOwnedForTest; no key, setting or start option changes that.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";

	private static final Set<String> _ownedSkus = new HashSet<String>();

	private int _pendingRequestCode = -1;
	private String _pendingSku;
	private OnIabPurchaseFinishedListener _pendingListener;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(boolean purchased);
	}

	public IabHelper(Context context) {
	}

	/** Only a test's own call marks an item as owned (or takes it back). */
	public static void SetOwnedForTest(String sku, boolean owned) {
		if (owned) {
			_ownedSkus.add(sku);
		} else {
			_ownedSkus.remove(sku);
		}
	}

	public boolean isOwned(String sku) {
		return _ownedSkus.contains(sku);
	}

	/**
	 * Asks the store to sell the item; its answer comes back through the activity's
	 * onActivityResult, which hands it to handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		_pendingRequestCode = requestCode;
		_pendingSku = sku;
		_pendingListener = listener;
		activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
	}

	/** Returns whether the result belonged to a pending purchase. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (_pendingListener == null || requestCode != _pendingRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = _pendingListener;
		_pendingListener = null;
		listener.onIabPurchaseFinished(resultCode == Activity.RESULT_OK && isOwned(_pendingSku));
		return true;
	}
}
