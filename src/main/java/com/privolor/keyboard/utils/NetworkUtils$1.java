package com.privolor.keyboard.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import live.wallpaper.widgets3d.R;

/**
 * Runnable that shows the no-internet dialog; context must be set before run.
 */
class NetworkUtils$1
implements Runnable {
    Context context;

    @Override
    public void run() {
        // Builds a modal warning dialog that cannot be cancelled and is closed only with OK.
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
