/*
 * Asks the system ConnectivityManager for the active network. The result is false when there is no
 * active network or when it is not connected.
 */
package com.bridelin.Perla;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utilities {

	/**
	 * Whether a network is connected.
	 */
	public static boolean networkStatus(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
