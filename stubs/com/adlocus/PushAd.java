// Stand-in for the AdLocus push ad service, which can't be had here: it only lets the app's
// call run, and pushes no ads.
package com.adlocus;

import android.content.Context;

public class PushAd {
	public static void enablePush(Context context, String appId) {
	}
}
