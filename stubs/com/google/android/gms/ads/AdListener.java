/*
 * STAND-IN for the ad SDK's listener (not rebuilt here): only what AdHelper overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
