package com.millennialmedia.android;

import android.content.Context;

/**
 * Stand-in for the Millennial Media ad SDK, which is not rebuilt here: it shows no ad and reaches
 * no network.
 */
public class MMSDK {

	public static void initialize(Context context) {
	}

}
