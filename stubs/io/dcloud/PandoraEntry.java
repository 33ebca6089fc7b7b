package io.dcloud;

import android.app.Activity;

import com.hjq.permissions.XXPermissions;

/**
 * Stand-in for the uni-app runtime's entry activity. The system's answer to a permission request
 * reaches the activity, which hands it to the permission library that asked.
 */
public class PandoraEntry extends Activity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XXPermissions.onRequestPermissionsResult(this, requestCode, permissions);
    }
}
