/*
 * SurfaceView that shows a camera preview and can forward each frame. The caller assigns camera
 * and sets orientation, camera id and callback, then calls startPreview. That call caches the
 * frame size, format and rotation, which onPreviewFrame later passes along. surfaceCreated
 * restarts the preview when the surface arrives after the camera. pushFrame gates frame delivery
 * and is volatile so a change made on another thread is seen by the frame callback.
 */
package com.obdeto.esports.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 相机预览：调用方在后台线程打开相机后赋给 camera，再调用 startPreview()；画面显示在本 Surface 上，
 * pushFrame 为 true 时每一帧预览数据交给 PreviewCallback。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface PreviewCallback {
        /**
         * @param orientation 帧需要顺时针旋转的角度，旋转后为正向
         * @param type        图像格式（ImageFormat，如 NV21）
         */
        void onPreviewFrame(byte[] frame, int width, int height, int orientation, int type);
    }

    public Camera camera;
    private PreviewCallback callback;
    private volatile boolean pushFrame;
    private boolean surfaceReady;
    private int screenOrientation;
    private int cameraId;
    private int frameWidth;
    private int frameHeight;
    private int frameFormat;
    private int frameOrientation;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Configuration.ORIENTATION_* */
    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public void setCWPreviewCallback(PreviewCallback callback) {
        this.callback = callback;
    }

    public void setCaremaId(int cameraId) {
        this.cameraId = cameraId;
    }

    public void setPushFrame(boolean pushFrame) {
        this.pushFrame = pushFrame;
    }

    /**
     * 读取预览尺寸、格式和帧的旋转角度，设置显示方向，绑定 Surface（已创建时）并开始预览。
     */
    public void startPreview() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        frameFormat = parameters.getPreviewFormat();
        // 横屏时屏幕相对自然方向转了 90 度
        int degrees = screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? 90 : 0;
        boolean front = false;
        frameOrientation = 0;
        // An id outside the device's camera range leaves the rotation at 0 and treats the camera
        // as back-facing.
        if (cameraId < Camera.getNumberOfCameras()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            // Example in landscape: a back camera mounted at 90 gives (90 - 90 + 360) % 360 = 0,
            // and a front camera at 270 gives (270 + 90) % 360 = 0. In portrait, a back camera at
            // 90 stays 90.
            frameOrientation = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        }
        // 前置画面是镜像显示的，显示方向与帧的旋转方向相反
        camera.setDisplayOrientation(front ? (360 - frameOrientation) % 360 : frameOrientation);
        // Before the surface exists, the preview starts without a display; surfaceCreated later
        // stops and restarts it to attach the holder.
        if (surfaceReady) {
            try {
                camera.setPreviewDisplay(getHolder());
            } catch (IOException e) {
                Log.e("CameraPreview", "setPreviewDisplay", e);
            }
        }
        // Registering this view rather than the caller's callback lets onPreviewFrame attach the
        // cached size, rotation and format to each frame.
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            // The frame callback is detached before the preview stops.
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Read into a local so a concurrent setCWPreviewCallback(null) cannot clear it between the
        // null check and the call.
        PreviewCallback cb = callback;
        if (pushFrame && cb != null && data != null) {
            cb.onPreviewFrame(data, frameWidth, frameHeight, frameOrientation, frameFormat);
        }
    }

    /**
     * Surface 晚于相机就绪（或重新创建）时，重启预览把画面接到新的 Surface 上。
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 预览尺寸取自相机参数，与 Surface 尺寸无关，这里无需处理
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
