/*
 * Provides two static helpers. The grant check works with any Context, but the request must be
 * given a fragment attached to an activity because the request is made through it.
 */
package gd;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * The camera permission that camera wallpapers need. The answer to the request reaches the
 * fragment's onRequestPermissionsResult with CAMERA_REQUEST_CODE.
 */
public final class PermissionUtils {
    public static final int CAMERA_REQUEST_CODE = 9799;

    private PermissionUtils() {}

    public static boolean hasCameraPermission(Context context) {
        // Reflects the grant state at the moment of the call, so the result can change between
        // calls.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermission(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
    }
}
