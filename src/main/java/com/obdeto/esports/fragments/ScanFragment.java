/*
 * Scans a QR code from the back camera. onViewCreated configures the CameraPreview with this
 * fragment as its frame callback, onResume opens the camera and starts pushing frames, and onPause
 * stops and releases the camera. Each frame's luminance plane is decoded with zxing. The first
 * success sets decoded, stops frame delivery and, on the UI thread, navigates to verification with
 * the decoded text.
 */
package com.obdeto.esports.fragments;

import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obdeto.esports.R;
import com.obdeto.esports.camera.CameraPreview;
import com.obdeto.esports.util.SpUtils;

/**
 * 导航起点：用后置相机扫描设备上的二维码，识别到后带着二维码内容进入身份验证页。
 */
public class ScanFragment extends Fragment implements CameraPreview.PreviewCallback {
    private final QRCodeReader reader = new QRCodeReader();
    private CameraPreview cameraPreview;
    private TextView hintView;
    /**
     * Volatile so a value set in onResume or on the frame path is seen by the other. Once true,
     * later frames return at once until the next onResume.
     */
    private volatile boolean decoded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.scan_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hintView = view.findViewById(R.id.tv_scan_hint);
        cameraPreview = view.findViewById(R.id.preview);
        cameraPreview.setScreenOrientation(getResources().getConfiguration().orientation);
        cameraPreview.setCaremaId(Camera.CameraInfo.CAMERA_FACING_BACK);
        cameraPreview.setCWPreviewCallback(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reset on every resume, so coming back to this screen scans again.
        decoded = false;
        try {
            // 没有后置相机时返回 null
            cameraPreview.camera = Camera.open();
        } catch (RuntimeException e) {
            cameraPreview.camera = null;
        }
        if (cameraPreview.camera == null) {
            hintView.setText("无法打开相机");
            return;
        }
        cameraPreview.startPreview();
        // Frames are pushed only after startPreview has cached the frame size and format they
        // carry.
        cameraPreview.setPushFrame(true);
    }

    @Override
    public void onPause() {
        cameraPreview.setPushFrame(false);
        // Setting camera to null after release marks it closed, so surfaceCreated will not restart
        // a released camera.
        if (cameraPreview.camera != null) {
            cameraPreview.stopPreview();
            cameraPreview.camera.release();
            cameraPreview.camera = null;
        }
        super.onPause();
    }

    /**
     * NV21/YV12 帧的前 width*height 字节是亮度平面，直接交给 zxing 识别二维码。
     */
    @Override
    public void onPreviewFrame(byte[] frame, int width, int height, int orientation, int type) {
        // Skips frames shorter than the luminance plane; a 640x480 preview, for example, needs at
        // least 307200 bytes.
        if (decoded || frame.length < width * height) {
            return;
        }
        String text;
        try {
            // Crops the whole frame from 0,0 and decodes it without horizontal reversal.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false);
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            // 这一帧里没有可识别的二维码
            return;
        }
        // Set before navigating, so frames still arriving are dropped by the guard above.
        decoded = true;
        cameraPreview.setPushFrame(false);
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> {
            // The fragment may have been detached between the decode and this UI-thread task.
            if (!isAdded()) {
                return;
            }
            // 本机已保存过身份证号时，验证页直接进入人脸检测
            String cardId = (String) SpUtils.getInstance(requireContext()).get("Card_ID", "");
            NavHostFragment.findNavController(this).navigate(
                    new ScanFragmentDirections.ActionScanFragmentToVerificationFragment(text, !TextUtils.isEmpty(cardId), (byte) 0));
        });
    }
}
