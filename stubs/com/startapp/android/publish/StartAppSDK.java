package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK, which is not rebuilt here: it shows no ad and reaches no
 * network.
 */
public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
	}

}
