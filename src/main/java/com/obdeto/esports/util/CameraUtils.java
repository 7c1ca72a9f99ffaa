/*
 * Checks every camera id from 0 upward and returns true at the first front-facing camera; with no
 * cameras it returns false.
 */
package com.obdeto.esports.util;

import android.hardware.Camera;

public final class CameraUtils {

    /** 是否有前置摄像头 */
    public static boolean hasFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
