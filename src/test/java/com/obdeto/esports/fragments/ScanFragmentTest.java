/*
 * Checks that ScanFragment reads a QR code from camera preview frames and navigates on it. nv21
 * builds NV21 buffers whose luma plane carries the code. A blank frame and a short buffer must
 * leave the view on the scan screen. The QR frame must open verification with the QR text as
 * deviceInfo, and goes on to the face step when a card id is saved; the loop runs once without a
 * saved card and once with one.
 */
package com.obdeto.esports.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obdeto.esports.R;
import com.obdeto.esports.activitys.MainActivity;
import com.obdeto.esports.camera.CameraPreview;
import com.obdeto.esports.util.SpUtils;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {
    static final String QR = "device=ESP-07&hotel=12&t=1700000000";

    /**
     * Builds a w×h NV21 buffer: a w*h luma plane followed by w*h/2 chroma bytes, all 255 (white),
     * with dark QR modules setting luma to 0. Null text gives a blank white frame. For example,
     * 640×480 gives 460800 bytes, of which 307200 are luma.
     */
    static byte[] nv21(String text, int w, int h) throws Exception {
        byte[] f = new byte[w * h * 3 / 2];
        Arrays.fill(f, (byte) 255);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++)
                    if (m.get(x, y)) f[y * w + x] = 0;
        }
        return f;
    }

    @Test
    public void qrFrameOpensVerificationWithTextAndSavedCardFlag() throws Exception {
        // A back-facing camera must be registered before the activity starts, so the preview has a
        // camera 0 to open and cam below is not null.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        for (String card : new String[] {null, "110101199003071233"}) {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity a = c.get();
            // Card_ID is saved only after setup, yet it decides the route, so the fragment must
            // read it after setup, when it handles the QR code.
            SpUtils.getInstance(a).put("Card_ID", card);
            ShadowLooper.idleMainLooper();
            NavHostFragment host = (NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            NavController nav = host.getNavController();
            assertEquals(R.id.scanFragment, nav.getCurrentDestination().getId());
            Camera cam = ((CameraPreview) a.findViewById(R.id.preview)).camera;
            assertNotNull(cam);
            Camera.Size s = cam.getParameters().getPreviewSize();
            shadowOf(cam).invokePreviewCallback(nv21(null, s.width, s.height));
            // A 10-byte buffer is far shorter than a full frame; handling it must neither fail nor
            // navigate.
            shadowOf(cam).invokePreviewCallback(new byte[10]);
            ShadowLooper.idleMainLooper();
            assertEquals(R.id.scanFragment, nav.getCurrentDestination().getId());
            shadowOf(cam).invokePreviewCallback(nv21(QR, s.width, s.height));
            ShadowLooper.idleMainLooper();
            boolean saved = card != null;
            assertEquals(saved ? R.id.faceLiveFragment : R.id.verificationFragment, nav.getCurrentDestination().getId());
            Fragment f = host.getChildFragmentManager().getPrimaryNavigationFragment();
            assertTrue(f.getClass().getName(), saved ? f instanceof FaceLiveFragment : f instanceof VerificationFragment);
            // With a saved card, the verification entry sits beneath the face step on the back
            // stack, so its arguments come from that entry; otherwise they come from the current
            // fragment.
            VerificationFragmentArgs args = VerificationFragmentArgs.fromBundle(saved
                    ? nav.getBackStackEntry(R.id.verificationFragment).getArguments() : f.getArguments());
            assertEquals(QR, args.getDeviceInfo());
            assertEquals(saved, args.getCheckLocalCardid());
            // Tears the activity down so the second pass builds its own.
            c.pause().stop().destroy();
        }
    }
}
