package com.belrero.aldldroid.color;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.belrero.aldldroid.R;

/**
 * Utility class for permissions.
 */
public class PermissionUtils {

    /**
     * Every permission listed here must be granted for hasAllPermissions to return true.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the required runtime permissions are granted.
     * <p>
     * If the Android's runtime permissions are not required this method always returns {@code true}.
     *
     * @param context The context used for checking the permissions.
     * @return True if all the required runtime permissions are granted.
     */
    public static boolean hasAllPermissions(Activity context) {
        if (!isRuntimePermissionRequired()) {
            // Permissions are always granted on old Android versions.
            return true;
        }

        // Stops at the first missing permission. An empty list would return true.
        for (String permission : REQUIRED_PERMISSIONS) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the given runtime permission is granted.
     * <p>
     * If the Android's runtime permissions are not required this method always returns {@code true}.
     *
     * @param context The context used for checking the permission.
     * @param permission The permission for which to check.
     * @return True if the given permission is granted, or the runtime permissions are not used.
     */
    public static boolean hasPermission(Context context, String permission) {
        // Below API 23, permissions are granted at install, so this returns true without asking
        // the package manager.
        return (isRuntimePermissionRequired()) ? (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) : true;
    }

    /**
     * Shows a non-cancellable dialog telling the user that mandatory runtime permissions are missing and that the application will be closed.
     *
     * @param context The context where the dialog is shown.
     */
    public static void showMissingPermissionsDialog(Activity context) {
        // Because the dialog is not cancelable, the only ways out are the exit button or any key,
        // and both finish context.
        new AlertDialog.Builder(context)
                .setTitle(R.string.missing_mandatory_runtime_permissions_title)
                .setMessage(R.string.missing_mandatory_runtime_permissions_body)
                .setPositiveButton(R.string.exit_app, new ActivityFinishClickListener(context))
                .setCancelable(false)
                .setOnKeyListener(new ActivityFinishKeyListener(context))
                .create()
                .show();
    }

    /**
     * Whether or not this build of Android requires runtime permissions from the user.
     *
     * @return true if the build requires runtime permissions, API version 23 and above.
     */
    public static boolean isRuntimePermissionRequired() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
