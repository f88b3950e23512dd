package com.privolor.keyboard.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that listens to connectivity change and generates callbacks to any class that has implemented Callback
 * 
 * This components needs AndroidManifest registration using:
 * <receiver android:name="com.privolor.keyboard.utils.NetworkMonitor">
            <intent-filter>
                <action android:name="android.net.conn.CONNECTIVITY_CHANGE" />
            </intent-filter>
        </receiver>
 */
public class NetworkMonitor extends BroadcastReceiver {

	/**
	 * Callback interface to be notified of network connectivity changes.
	 */
	public interface Callback {
		void onNetworkStateChanged();
	}

	private static boolean isConnected = false;
	
	/**
	 * Static list of listeners notified when connectivity changes.
	 */
	private static List<Callback> callbacks = new ArrayList<Callback>();

	public static void addCallback(Callback callback) {
		callbacks.add(callback);
	}

	public static void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	/** This method is called when the BroadcastReceiver is receiving an Intent broadcast */
	@Override
	public void onReceive(final Context context, final Intent intent) {

		Log.v("NetworkChangeReceiver", "Receieved notification about network status");
		checkNetworkState(context);
	}

	/**
	 * Returns true as soon as any network is connected.
	 */
	private static boolean checkNetworkState(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo netInfo[] = cm.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i=0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {

						// Listeners hear of a new connection only on a change from disconnected
						// and only for a Wi-Fi or mobile network.
						if(!isConnected) {
							Log.v("NetworkChangeReceiver", "Now you are connected to Internet!");
							isConnected = true;
							if (isWifiOrMobile(netInfo[i])) {
								if (callbacks != null && callbacks.size() > 0) {
									for (Callback callback: callbacks) {
										callback.onNetworkStateChanged();
									}	
								}
							}
						}
						return true;
					}
				}
			} 
		}
		Log.v("NetworkChangeReceiver", "You are not connected to Internet!");
		// Listeners are notified on every disconnected check, even when the state was already
		// disconnected.
		isConnected = false;
		if (callbacks != null && callbacks.size() > 0) {
			for (Callback callback: callbacks) {
				callback.onNetworkStateChanged();
			}	
		}
		return false;
	}

	/**
	 * True for Wi-Fi and mobile types only.
	 */
	public static boolean isWifiOrMobile(NetworkInfo netInfo) {

		int netType = netInfo.getType();
		int netSubType = netInfo.getSubtype();

		if (netType == ConnectivityManager.TYPE_WIFI) {
			return true;
		} else {
			return netType == ConnectivityManager.TYPE_MOBILE;
		}
	}

	/**
	 * Checks with the OS whether any network is currently connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		return checkNetworkState(context);
	}
}
