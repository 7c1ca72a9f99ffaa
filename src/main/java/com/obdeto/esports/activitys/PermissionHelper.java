/*
 * Drives the runtime-permission flow for SplashActivity. requestPermissionsFor either goes
 * straight to the version check or asks the system for the five permissions under request code 0.
 * The activity forwards the system's answer to handlePermissionResult, which resumes the check,
 * finishes the splash, or points the user to app settings.
 */
package com.obdeto.esports.activitys;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PermissionHelper {
    private static final String[] permissions = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA",
            "android.permission.RECORD_AUDIO",
            "android.permission.ACCESS_NETWORK_STATE"
    };


    /**
     * There are three outcomes. If all permissions are granted, checkAppVersion runs now. If a
     * rationale would be shown, the request proceeds at once through the weak wrapper. Otherwise
     * the system is asked directly. Both request paths use code 0, which handlePermissionResult
     * expects.
     */
    static void requestPermissionsFor(SplashActivity splashActivity) {
        if (PermissionUtils.hasSelfPermissions(splashActivity, permissions)) {
            splashActivity.checkAppVersion();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(splashActivity, permissions)) {
            SplashActivity.proceedPermissionRequest(new PermissionHelper.WeakPermissionRequest(splashActivity));
        } else {
            ActivityCompat.requestPermissions(splashActivity, permissions, 0);
        }
    }

    static void handlePermissionResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.checkAppVersion();
                } else {
                    // No rationale after a denial means the system will not prompt again, so the
                    // user is shown the settings dialog instead of the splash being finished.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, permissions)) {
                        target.showPermissionDialog();
                    } else {
                        target.onPermissionDenied();
                    }
                }
            default:
        }
    }

    /**
     * Holds the activity weakly so a pending request does not keep it alive; proceed and cancel do
     * nothing once the activity has been collected.
     */
    static final class WeakPermissionRequest implements PermissionRequest {
        private final WeakReference<SplashActivity> activityRef;

        private WeakPermissionRequest(SplashActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void proceed() {
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            ActivityCompat.requestPermissions(activity, PermissionHelper.permissions, 0);
        }

        public void cancel() {
            SplashActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.onPermissionDenied();
        }
    }
}
