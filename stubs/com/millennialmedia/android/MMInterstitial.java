package com.millennialmedia.android;

import android.content.Context;

/**
 * Stand-in for the Millennial Media interstitial, which is not rebuilt here: no ad ever comes, so
 * none is available to display.
 */
public class MMInterstitial {

	private String apid;

	public MMInterstitial(Context context) {
	}

	public void setApid(String apid) {
		this.apid = apid;
	}

	public void fetch() {
	}

	public boolean isAdAvailable() {
		return false;
	}

	public void display() {
	}

}
