package com.privolor.keyboard.utils;

import android.content.Context;
import android.widget.Toast;

import live.wallpaper.widgets3d.R;

public class NetworkUtils {
	public enum NetworkClass {
		Class_2G,
		Class_3G,
		Class_4G,
		Wifi,
		Unknwon
	}
	
	public static boolean hasNetworkConnection(Context context) {
		// A null context counts as connected.
		return context == null || NetworkMonitor.isNetworkAvailable(context);
	}
	
	/**
	 * Shows the no-internet message as a long toast.
	 */
	public static void showNoInternetToast(Context context) {
		Toast.makeText(context, context.getString(R.string.noInternet), Toast.LENGTH_LONG).show();
	}
	
}
