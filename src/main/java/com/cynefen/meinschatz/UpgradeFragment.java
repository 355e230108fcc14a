/*
 * Wires the upgrade button to a purchase through the shared billing client VersionHelper.mHelper.
 * A completed purchase is first recorded under IS_FREE_VERSION in Settings. It is then confirmed
 * by a dialog whose only button restarts the app through MainActivity.RestartApp, so the restarted
 * app begins from the saved paid state.
 */
package com.cynefen.meinschatz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.IabHelper;
import com.cynefen.meinschatz.classes.Settings;
import com.cynefen.meinschatz.helper.VersionHelper;

/**
 * Upgrade tab of the free version: buys the upgrade through the billing service and, once bought,
 * restarts the app into the paid version.
 */
public class UpgradeFragment extends Fragment {

	/**
	 * Request code under which the purchase result returns to the hosting activity's
	 * onActivityResult.
	 */
	private static final int PURCHASE_REQUEST_CODE = 10001;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_upgrade, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		view.findViewById(R.id.upgradeVersionButtonLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The purchase is started from the hosting MainActivity, whose onActivityResult
				// hands the answer to VersionHelper.mHelper.
				VersionHelper.mHelper.launchPurchaseFlow(getActivity(), VersionHelper.SKU_UPGRADE, PURCHASE_REQUEST_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(boolean purchased) {
						// Nothing is saved or shown when the purchase did not complete, and the
						// button stays active for another try.
						if (purchased) {
							Settings.Save(Settings.SETTING_KEY.IS_FREE_VERSION, false);
							ShowRestartDialog();
						}
					}
				});
			}
		});
	}

	private void ShowRestartDialog() {
		// The cast requires MainActivity as host; the activity is kept final because the click
		// listener uses it after this method returns.
		final MainActivity activity = (MainActivity) getActivity();
		// The dialog cannot be cancelled, so it only closes through OK and the restart.
		new AlertDialog.Builder(activity)
				.setCancelable(false)
				.setTitle(R.string.strRestartAppTitleUpgrade)
				.setMessage(R.string.strRestartAppMessageUpgrade)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						activity.RestartApp();
					}
				})
				.show();
	}
}
