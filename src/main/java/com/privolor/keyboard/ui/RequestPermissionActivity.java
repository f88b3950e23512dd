package com.privolor.keyboard.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks the user for runtime permissions and finishes once the request is answered.
 *
 * The permissions are taken from the intent extra if present, otherwise READ_CONTACTS is requested.
 */
public class RequestPermissionActivity extends Activity {
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS};

    /**
     * True if any single permission is not granted; an empty list yields false and the activity
     * finishes straight away.
     */
    private boolean hasMissingPermissions(String[] permissions) {
        boolean hasMissingPermissions = false;

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(RequestPermissionActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                hasMissingPermissions = true;
            }
        }

        return hasMissingPermissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //get permissions list from extra if any, or default permissions list
        String[]perms = REQUIRED_PERMISSIONS;
        Intent intent = getIntent();
        if(intent!=null && intent.hasExtra("extra_permissions_list")){
            // The extra replaces the defaults completely instead of adding to them.
            perms = intent.getStringArrayExtra("extra_permissions_list");
        }


        if (hasMissingPermissions(perms)) {
            // Request permissions from the user; the result finishes this activity
           ActivityCompat.requestPermissions(this, perms,
                    1);
        } else {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Finishes whatever the user answered; callers must check the permissions again
        // themselves.
        finish();
    }
}
