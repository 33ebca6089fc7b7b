package com.hjq.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement of XXPermissions (not served here). It asks Android for the
 * permissions not yet granted; when the activity gets the answer it reports the granted ones to
 * onGranted and the others to onDenied.
 */
public final class XXPermissions {
    static final int REQUEST_CODE = 1025;
    private static XXPermissions pending;

    private final Activity activity;
    private String[] permissions = new String[0];
    private OnPermissionCallback callback;

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        this.callback = callback;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            report();
        } else {
            pending = this;
            activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** The activity hands over the system's answer to a request made here. */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions) {
        // Unlike the XXPermissions library, which gets the system's answer through a fragment it
        // adds itself, this stub needs the activity to forward the answer here, and it keeps just
        // one waiting request, which any later request replaces.
        XXPermissions request = pending;
        if (requestCode == REQUEST_CODE && request != null && request.activity == activity) {
            pending = null;
            request.report();
        }
    }

    private void report() {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            boolean isGranted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            (isGranted ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            boolean never = false;
            for (String permission : denied) {
                never |= !activity.shouldShowRequestPermissionRationale(permission);
            }
            callback.onDenied(denied, never);
        }
    }
}
