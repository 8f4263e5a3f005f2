// Stand-in for TedPermission 2.x's screen that requests the permissions and reports the result.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";
    static PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        PermissionListener l = listener;
        listener = null;
        finish();
        if (denied.isEmpty()) {
            l.onPermissionGranted();
        } else {
            String message = getIntent().getStringExtra(EXTRA_DENIED_MESSAGE);
            if (message != null) {
                // Shown as a toast, where TedPermission shows the denied message in a dialog.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
            l.onPermissionDenied(denied);
        }
    }
}
