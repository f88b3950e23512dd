/*
 * Network helpers: a connectivity check that delegates to NetworkMonitor, a no-internet toast, and
 * a runnable that shows a non-cancelable no-internet dialog with one dismiss button.
 */
package com.privolor.keyboard.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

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
		// A null context counts as connected; otherwise NetworkMonitor.isNetworkAvailable runs its
		// full check, which can also notify its registered callbacks.
		return context == null || NetworkMonitor.isNetworkAvailable(context);
	}
	
	public static void showNoInternetToast(Context context) {
		Toast.makeText(context, context.getString(R.string.noInternet), Toast.LENGTH_LONG).show();
	}
	

	static class NoInternetDialogTask
	implements Runnable {
	    /**
	     * Must be assigned before run, since the dialog builder and all three strings come from
	     * it.
	     */
	    Context context;

	    @Override
	    public void run() {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, R.style.materialDialog);
	        AlertDialog alertDialog = builder.setMessage(this.context.getString(R.string.noInternet)).setTitle(this.context.getString(R.string.warn_dialog)).setCancelable(false).setPositiveButton(this.context.getString(R.string.ok), new DialogInterface.OnClickListener(){

	            @Override
	            public void onClick(DialogInterface dialogInterface, int n) {
	                dialogInterface.dismiss();
	            }
	        }).create();
	        alertDialog.show();
	    }
	}
}
