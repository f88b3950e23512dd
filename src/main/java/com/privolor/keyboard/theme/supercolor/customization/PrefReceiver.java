/*
 * Answers a preferences request by broadcasting this app's chosen font and sound names along with
 * its package name. onReceive sends with override false, while sendPrefsBroadcast is public and
 * static so callers elsewhere can send the same data with override true.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PrefReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("PrefReceiver", "onReceive requested our prefs " + context.getPackageName());
        // The incoming intent's contents are not read; any delivery triggers a reply.
        sendPrefsBroadcast(context, false);
    }

    public static void sendPrefsBroadcast(Context context, boolean override) {
        Intent i = new Intent("com.privolor.keyboard.prefs");
        String font = FragmentCustomization.getFontName(context, "");
        i.putExtra("font", font);
        String sound = FragmentCustomization.getSoundName(context, "");
        i.putExtra("sound", sound);
        i.putExtra("packageName", context.getPackageName());
        i.putExtra("override", override);
        context.sendBroadcast(i);
    }
}
