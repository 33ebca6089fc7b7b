package com.hjq.permissions;

import java.util.List;

/** Replacement of XXPermissions' callback (not served here). */
public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    void onDenied(List<String> permissions, boolean never);
}
