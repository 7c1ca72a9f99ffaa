/*
 * Tests the ID-number step of VerificationFragment. open() saves a card id, starts MainActivity
 * and navigates to verification with the local-check flag. next() clears the tip, presses Next and
 * returns the destination reached. Cases cover digit grouping while typing, tips for empty and
 * wrong numbers, restoring a saved id, the local check going straight to the face step, the
 * 18-character check rule, speech input through the dialog activity, and a failing temp-directory
 * setup that must not reach RxJava's global error handler.
 */
package com.obdeto.esports.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.baidu.speech.EventManagerFactory;
import com.obdeto.esports.App;
import com.obdeto.esports.R;
import com.obdeto.esports.activitys.MainActivity;
import com.obdeto.esports.bdaudio.view.BaiduASRDigitalDialog;
import com.obdeto.esports.util.SpUtils;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VerificationFragmentTest {
    static final String ERR = "身份证号码有误，请查证后输入！";
    MainActivity a;
    NavHostFragment host;
    NavController nav;

    void open(String saved, boolean local) {
        SpUtils.getInstance(App.getContext()).put("Card_ID", saved);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        host = (NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        nav = host.getNavController();
        nav.navigate(new ScanFragmentDirections.ActionScanFragmentToVerificationFragment("device-001", local, (byte) 0));
        ShadowLooper.idleMainLooper();
    }

    VerificationFragment f() {
        return (VerificationFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    TextView v(int id) {
        return f().requireView().findViewById(id);
    }

    /**
     * Clears the field, then appends one character at a time, so any formatting watcher sees each
     * keystroke as typing would produce it.
     */
    void type(String s) {
        v(R.id.et_idcard).setText("");
        for (char c : s.toCharArray()) v(R.id.et_idcard).append(String.valueOf(c));
    }

    int next() {
        // Clearing the tip first keeps a stale tip from an earlier press from satisfying a check.
        v(R.id.tv_idcard_input_tips).setText("");
        v(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        return nav.getCurrentDestination().getId();
    }

    String s(int id) {
        return v(id).getText().toString();
    }

    @Test
    public void validNumberGroupedAsTypedReachesFaceStep() {
        open("", false);
        assertTrue(v(R.id.tv_step1).isSelected());
        assertFalse(v(R.id.tv_step2).isSelected());
        type("110101199003071233");
        // Grouped 3-3-4-4-4: spaces go after characters 3, 6, 10 and 14 of the 18.
        assertEquals("110 101 1990 0307 1233", s(R.id.et_idcard));
        assertEquals(R.id.faceLiveFragment, next());
    }

    @Test
    public void emptyAndWrongNumberShowTips() {
        open("", false);
        assertEquals(R.id.verificationFragment, next());
        assertEquals("请输入身份证号！", s(R.id.tv_idcard_input_tips));
        // Differs from the valid number only in its last digit, so the check character alone
        // rejects it.
        type("110101199003071234");
        assertEquals(R.id.verificationFragment, next());
        assertEquals(ERR, s(R.id.tv_idcard_input_tips));
    }

    @Test
    public void savedCardIdShownAgainAndLocalCheckGoesStraightToFace() {
        open("11010119900307125X", false);
        assertEquals("110 101 1990 0307 125X", s(R.id.et_idcard));
        assertEquals(R.id.verificationFragment, nav.getCurrentDestination().getId());
        // The local flag alone sends the view to the face step, even with an empty saved id.
        open("", true);
        assertEquals(R.id.faceLiveFragment, nav.getCurrentDestination().getId());
    }

    @Test
    public void checkDigitRuleEdgeCases() {
        // Only 18 characters pass: 17 digits, then a check character that may be a digit or X in
        // either case. The rows with X where a digit is due, and a digit where X is due, show the
        // last character is compared with one computed from the first 17.
        Object[][] rows = {
                {"11010119900307123", false},   // 17 chars
                {"1101011990030712334", false}, // 19 chars
                {"110101900307123", false},     // 15 chars (old format)
                {"11010119900307A233", false},  // letter in the body
                {"1101011990030712X3", false},  // X in the body
                {"110101199003071232", false},  // wrong digit, digit due
                {"11010119900307123X", false},  // X where a digit is due
                {"110101199003071250", false},  // digit where X is due
                {"11010119900307125x", true},
                {"11010119900307125X", true},
                {"110101199003071233", true},
        };
        open("", false);
        for (Object[] r : rows) {
            type((String) r[0]);
            boolean ok = (Boolean) r[1];
            assertEquals((String) r[0], ok ? R.id.faceLiveFragment : R.id.verificationFragment, next());
            if (ok) {
                // A pass lands on the face step, so popping returns to verification for the next
                // row.
                nav.popBackStack();
                ShadowLooper.idleMainLooper();
            } else {
                assertEquals((String) r[0], ERR, s(R.id.tv_idcard_input_tips));
            }
        }
    }

    @Test
    public void recognisedPhraseEndsUpInField() throws Exception {
        open("", false);
        // The speech recognizer, its listener and its temp dir are set up asynchronously, so the
        // test waits for all three before clicking.
        for (int i = 0; i < 500 && (f().asrManager == null || f().asrListener == null || f().asrTempDir == null); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        f().requireView().findViewById(R.id.iv_voice_input).performClick();
        ShadowActivity sa = shadowOf(a);
        ShadowActivity.IntentForResult started = sa.getNextStartedActivityForResult();
        assertEquals(BaiduASRDigitalDialog.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric records started activities without launching them, so the dialog is built by
        // hand from the captured intent.
        Activity d = Robolectric.buildActivity(BaiduASRDigitalDialog.class, started.intent).setup().get();
        assertTrue(EventManagerFactory.last().hear("110101199003071233"));
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        Intent data = shadowOf(d).getResultIntent();
        // The result is handed back by hand, as the system would deliver it to the fragment.
        sa.receiveResult(started.intent, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        // The spoken digits must end up grouped exactly as typed ones.
        assertEquals("110 101 1990 0307 1233", s(R.id.et_idcard));
    }

    @Test
    public void asrTempDirFailureReachesNoGlobalHandler() throws Exception {
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        // Runs io() work inline, so the temp-dir failure happens inside open(), before the
        // assertions.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            // 两处临时目录的位置都被同名文件占住
            assertTrue(new File(App.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "baiduASR").createNewFile());
            assertTrue(new File(App.getContext().getExternalFilesDir(null), "baiduASR").createNewFile());
            open("", false);
            // An empty list means the failure never reached the global handler, and the screen
            // stays on verification.
            assertEquals(new ArrayList<Throwable>(), errors);
            assertEquals(R.id.verificationFragment, nav.getCurrentDestination().getId());
        } finally {
            // Restores RxJava's default handlers so later tests get normal schedulers.
            RxJavaPlugins.reset();
        }
    }
}
