/*
 * Drives FaceLiveFragment under Robolectric by calling its detection callbacks (detectReady,
 * detectLivess, detectInfo) directly, then checks the tips, the played sounds, the action counter
 * and the navigation. open() navigates from scan to verification to the face step and waits for
 * the fragment to hold its SDK, camera and 17 sound ids. It also hooks both TextSwitcher children
 * so that tip always holds the text last shown. step() feeds one callback and checks the prompt
 * for the nth entry of actionSequence.
 */
package com.obdeto.esports.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.obdeto.esports.R;
import com.obdeto.esports.activitys.MainActivity;
import com.obdeto.esports.camera.CameraPreview;
import com.obdeto.esports.viewmodel.FaceImageViewModel;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaceLiveFragmentTest {
    MainActivity act;
    NavController nav;
    FaceLiveFragment f;
    CameraPreview prev;
    /**
     * Last text set on either TextSwitcher child; the switcher puts new text on its other child
     * each time, so both children must be watched.
     */
    String tip;

    /**
     * Advances the paused main looper by ms of looper time, so messages the fragment posts with a
     * delay of up to ms get run.
     */
    void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void open() throws Exception {
        act = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavHostFragment host = (NavHostFragment) act.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        nav = host.getNavController();
        nav.navigate(new ScanFragmentDirections.ActionScanFragmentToVerificationFragment("device-001", false, (byte) 0));
        idle(0);
        nav.navigate(R.id.action_verificationFragment_to_faceLiveFragment);
        idle(0);
        f = (FaceLiveFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        prev = f.requireView().findViewById(R.id.preview);
        // Setup finishes asynchronously, so the loop alternates running looper work with short
        // real sleeps, for up to about 10 s, until all four conditions hold; 17 is the sound count
        // the test expects the fragment to load.
        for (int i = 0; i < 500 && !(f.sdk != null && prev.camera != null && f.soundIds != null && f.soundIds.size() == 17); i++) {
            idle(0);
            Thread.sleep(20);
        }
        Thread.sleep(50);
        idle(0);
        assertNotNull(prev.camera);
        TextSwitcher ts = f.requireView().findViewById(R.id.ts_tips);
        for (int i = 0; i < 2; i++)
            ((TextView) ts.getChildAt(i)).addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
                public void onTextChanged(CharSequence s, int a, int b, int c) { tip = s.toString(); }
                public void afterTextChanged(Editable e) {}
            });
    }

    /**
     * Code 0 means detectReady and any other code means detectLivess with that code; 200 ms of
     * looper time then pass. For n of 1 or 2 the tip must start with the numeral ❶ or ❷ and end
     * with the prompt for action n, and that action's sound must have played. Actions index the
     * tables by a - 1000, so 1002 and 1003 have empty entries. An n of -1 skips all checks and is
     * used for the final step.
     */
    void step(int n, int code) {
        if (code == 0) f.detectReady(); else f.detectLivess(code, null);
        idle(200);
        if (n > 0) {
            int a = f.actionSequence.get(n - 1);
            assertTrue(tip, tip.startsWith(n == 1 ? "\u2776:" : "\u2777:"));
            String[] p = {"请向左缓慢转头", "请向右缓慢转头", "", "", "请眨一眨眼", "请张一张嘴"};
            int[] s = {R.raw.head_left, R.raw.head_right, 0, 0, R.raw.eye, R.raw.mouth};
            assertTrue(tip, tip.endsWith(p[a - 1000]));
            assertTrue(shadowOf(f.soundPool).wasResourcePlayed(s[a - 1000]));
            // Clears the record so the next step sees only its own sound.
            shadowOf(f.soundPool).clearPlayed();
        }
    }

    @Test
    public void readyAndTwoActionsHandFaceBackToVerification() throws Exception {
        open();
        // The sequence holds three different actions, all drawn from 1000, 1001, 1004 and 1005.
        assertEquals(3, new HashSet<>(f.actionSequence).size());
        assertTrue(Arrays.asList(1000, 1001, 1004, 1005).containsAll(f.actionSequence));
        byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8};
        // The fragment must later Base64-encode this frame into FaceImageViewModel.imageString.
        shadowOf(prev.camera).invokePreviewCallback(frame);
        step(1, 0);
        step(2, 600);
        // In order: ready prompts action 1, code 600 counts it and prompts action 2, and code 605
        // ends the run; the fragment then stores the frame and returns to verification.
        step(-1, 605);
        FaceImageViewModel vm = new ViewModelProvider(act).get(FaceImageViewModel.class);
        assertEquals(Base64.encodeToString(frame, Base64.DEFAULT), vm.imageString);
        assertEquals(R.id.verificationFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void noFaceShowsToastAndPromptsFirstActionAgain() throws Exception {
        open();
        step(1, 0);
        step(2, 601);
        // This third callback, 602, must bring the no-face toast. The count stays at 1, but the
        // tip goes back to the first action and the view stays on the face step.
        step(1, 602);
        assertEquals("未获取到人脸信息，请重新检测", ShadowToast.getTextOfLatestToast());
        assertEquals(1, f.completedActions);
        assertEquals(R.id.faceLiveFragment, nav.getCurrentDestination().getId());
        // Pushed before the run finishes, so the stored image must come from this later one-byte
        // frame, not from an earlier one.
        shadowOf(prev.camera).invokePreviewCallback(new byte[]{9});
        step(2, 603);
        step(-1, 604);
        assertEquals("CQ==\n", new ViewModelProvider(act).get(FaceImageViewModel.class).imageString);
    }

    @Test
    public void onlyCodes600To605CountAnAction() throws Exception {
        open();
        step(1, 0);
        // Codes outside 600..605, including 0 and 20002, must leave the count at 1 and the first
        // prompt in place.
        for (int c : new int[]{0, 1, 599, 606, 700, 20002}) {
            f.detectLivess(c, null);
            idle(200);
            assertEquals(1, f.completedActions);
            assertTrue(tip.startsWith("\u2776:"));
        }
    }

    @Test
    public void tipsChangeAtMostOncePerSecond() throws Exception {
        open();
        String far = act.getString(R.string.facelive_tip_too_far);
        // Each row is {detectInfo code, real ms slept first, tip expected}. Code 2 sets the
        // too-far tip, and code 3 at 0 ms and code 5 at 300 ms come within a second of that
        // change, so the tip holds. Code 3 comes again 1100 ms after the change and gets the
        // too-close tip. 20002 after another 1001 ms gives the no-face tip.
        Object[][] t = {{2, 1001, far}, {3, 0, far}, {5, 300, far}, {3, 800, act.getString(R.string.facelive_tip_too_close)},
                {20002, 1001, act.getString(R.string.facelive_tip_no_face)}};
        for (Object[] r : t) {
            Thread.sleep((int) r[1]);
            f.detectInfo((int) r[0]);
            idle(0);
            assertEquals(r[2], tip);
        }
    }
}
