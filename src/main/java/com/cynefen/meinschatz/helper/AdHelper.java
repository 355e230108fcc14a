package com.cynefen.meinschatz.helper;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cynefen.meinschatz.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows the ads of the free version: a banner on an overview page and an interstitial.
 */
public class AdHelper {

	private InterstitialAd _interstitialAd;

	/**
	 * Inflates the banner layout and puts it into the given ad container.
	 */
	public void ShowBannerAd(LayoutInflater inflater, LinearLayout adContainer, ViewGroup container, Bundle savedInstanceState) {
		View banner = inflater.inflate(R.layout.adbmob_banner, container, false);
		AdView adView = (AdView) banner.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		adContainer.addView(banner);
	}

	/**
	 * Loads an interstitial and shows it as soon as it is loaded.
	 */
	public void ShowInterstitialAd(Activity activity) {
		_interstitialAd = new InterstitialAd(activity);
		_interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				_interstitialAd.show();
			}
		});
		_interstitialAd.loadAd(new AdRequest.Builder().build());
	}
}
