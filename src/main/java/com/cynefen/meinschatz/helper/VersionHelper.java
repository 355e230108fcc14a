package com.cynefen.meinschatz.helper;

import android.app.Activity;

import com.android.vending.billing.IabHelper;
import com.cynefen.meinschatz.classes.Settings;

/**
 * Tells whether the app runs as free or as paid version. The answer comes from the billing
 * service and is kept under Settings.SETTING_KEY.IS_FREE_VERSION.
 */
public class VersionHelper {

	public static final String SKU_UPGRADE = "upgrade";

	/**
	 * The billing client; MainActivity hands every activity result to it first.
	 */
	public static IabHelper mHelper;

	private VersionHelper() {
	}

	/**
	 * Asks the billing service whether the upgrade is owned and saves the answer.
	 */
	public static void SetFreeVersionStatusFromGooglePlay(Activity activity) {
		mHelper = new IabHelper(activity);
		Settings.Save(Settings.SETTING_KEY.IS_FREE_VERSION, !mHelper.isOwned(SKU_UPGRADE));
	}

	public static boolean IsFreeVersion() {
		return Settings.LoadBoolean(Settings.SETTING_KEY.IS_FREE_VERSION, true);
	}
}
