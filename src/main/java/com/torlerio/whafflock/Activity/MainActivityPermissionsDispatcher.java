/*
 * Runs MainActivity.permissionInit only when READ_PHONE_STATE and READ_EXTERNAL_STORAGE are held.
 * If both are already held, permissionInitWithCheck calls it directly. Otherwise it requests both
 * under request code 0. onRequestPermissionsResult must be passed the activity's result callback
 * arguments; it then calls permissionInit or permissionDenied.
 */
package com.torlerio.whafflock.Activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    private static final int REQUEST_PERMISSIONINIT = 0;

    private static final String[] PERMISSION_PERMISSIONINIT = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE"};

    private MainActivityPermissionsDispatcher() {
    }

    static void permissionInitWithCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONINIT)) {
            target.permissionInit();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PERMISSIONINIT, REQUEST_PERMISSIONINIT);
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONINIT:
                // With a target SDK below 23, the grant results are not relied on. The permissions
                // are checked again directly, and any that are missing lead to permissionDenied.
                if ((PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_PERMISSIONINIT))) {
                    target.permissionDenied();
                }
                else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.permissionInit();
                } else {
                    target.permissionDenied();
                }
                break;
            // Results for any other request code are ignored.
            default:
                break;
        }
    }
}
