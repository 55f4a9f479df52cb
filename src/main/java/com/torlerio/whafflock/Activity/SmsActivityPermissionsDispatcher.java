/*
 * Checks and requests RECEIVE_SMS for SmsActivity's send button, calling sendClick when the
 * permission is granted and smsReceiveDenied otherwise. A missing permission triggers a request
 * with code 1, and the answer comes back through the activity's onRequestPermissionsResult, which
 * forwards it here.
 */
package com.torlerio.whafflock.Activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SmsActivityPermissionsDispatcher {

    private static final int REQUEST_SENDCLICK = 1;

    private static final String[] PERMISSION_SENDCLICK = new String[]{"android.permission.RECEIVE_SMS"};

    private SmsActivityPermissionsDispatcher() {
    }

    static void sendClickWithCheck(SmsActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SENDCLICK)) {
            target.sendClick();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SENDCLICK, REQUEST_SENDCLICK);
        }

    }

    static void onRequestPermissionsResult(SmsActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SENDCLICK:
                // For a target SDK below 23, the current permission state decides instead of
                // grantResults.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SENDCLICK)) {
                    target.smsReceiveDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.sendClick();
                } else {
                    // When request is cancelled, grantResults array is empty
                    target.smsReceiveDenied();
                }
                break;
            // Other request codes are ignored.
            default:
                break;
        }
    }
}
