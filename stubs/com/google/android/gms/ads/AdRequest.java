/*
 * STAND-IN for the ad SDK's request (not rebuilt here): only what AdHelper calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
