package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK's ad, which is not rebuilt here: it shows no ad and reaches no
 * network. It is built in a field initializer, before the activity has a context, so the
 * constructor only keeps the reference.
 */
public class StartAppAd {

	public enum AdMode { OFFERWALL }

	private Context context;

	public StartAppAd(Context context) {
		this.context = context;
	}

	public void showAd() {
	}

	public void loadAd() {
	}

	public void loadAd(AdMode mode) {
	}

}
