// Stand-in for TedPermission 2.x: checks runtime permissions and asks for those not held.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Reports granted directly when every permission is held; otherwise it passes the listener to
 * TedPermissionActivity to ask.
 */
public class TedPermission {
    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions = new String[0];

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Reports granted at once when every permission is held; otherwise TedPermissionActivity asks for them.
     */
    public void check() {
        // Unlike TedPermission, which throws, this stub reports an empty permission list as
        // granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                TedPermissionActivity.listener = listener;
                context.startActivity(new Intent(context, TedPermissionActivity.class)
                        .putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, permissions)
                        .putExtra(TedPermissionActivity.EXTRA_DENIED_MESSAGE, deniedMessage)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            }
        }
        listener.onPermissionGranted();
    }
}
