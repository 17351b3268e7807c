/*
 * Stand-in for the vendor's update SDK class com.umeng.update.UmengUpdateAgent, which no
 * registry serves, nor its update server. It keeps the SDK's Wi-Fi-only setting and applies it
 * to the network; a check that runs finds no newer version, since there is no update server.
 * No dialog, download or HTTP request.
 */
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class UmengUpdateAgent {
	private static final String TAG = "UmengUpdateAgent";

	// The SDK checks over Wi-Fi only unless told otherwise.
	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	@SuppressWarnings("deprecation")
	public static void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		String app = context.getPackageName();
		if (network == null || !network.isConnected()) {
			Log.i(TAG, "update check skipped for " + app + ": no network");
		} else if (updateOnlyWifi && network.getType() != ConnectivityManager.TYPE_WIFI) {
			Log.i(TAG, "update check skipped for " + app + ": not on Wi-Fi");
		} else {
			Log.i(TAG, "update check ran for " + app + ": no update server, no newer version");
		}
	}
}
