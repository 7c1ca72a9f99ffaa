/*
 * Runs whole unlock flows. serve() starts HotelServer on port 8765 from files under stubs/hotel
 * and a per-test copy of guests.json. open() puts a face image and a card id in place and
 * navigates straight to verification with a device string, and the app then sends the unlock
 * request. The reply arrives asynchronously, so await polls the main looper with real sleeps until
 * a condition holds. Cases check the texts, input mode or dialog each reply leads to, the tip when
 * nothing listens, and that DesEncryptor matches the DES key and IV from resources.
 */
package com.obdeto.esports.fragments;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import com.obdeto.esports.App;
import com.obdeto.esports.R;
import com.obdeto.esports.activitys.MainActivity;
import com.obdeto.esports.crypto.DesEncryptor;
import com.obdeto.esports.util.SpUtils;
import com.obdeto.esports.viewmodel.FaceImageViewModel;

import hotel.HotelServer;

import java.net.BindException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.Base64;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {
    static final String ZS = "110101199003071233";
    /**
     * A fresh folder for each test, so edits to guests.json never reach other tests.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    HotelServer server;
    Path guests;
    MainActivity a;

    /**
     * Stops the server after each test so the port is free for the next; tests that never call
     * serve() leave server null.
     */
    @After public void stop() {
        if (server != null) server.stop();
    }

    /**
     * Copying lets a test rewrite guests.json without touching the file under stubs. A
     * BindException is retried every second for about a minute in case an earlier server still
     * holds the port.
     */
    void serve() throws Exception {
        guests = tmp.getRoot().toPath().resolve("guests.json");
        Files.copy(Paths.get("stubs/hotel/guests.json"), guests);
        for (int i = 0; ; i++) {
            try {
                server = HotelServer.start(8765, Paths.get("stubs/hotel/update.properties"), guests,
                        Paths.get("src/main/res/values/settings.xml"));
                return;
            } catch (BindException e) {
                if (i > 60) throw e;
                Thread.sleep(1000);
            }
        }
    }

    void open(String device, String card) {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fills the image FaceLiveFragment would store, so the request has a picture without
        // running the face step.
        new ViewModelProvider(a).get(FaceImageViewModel.class).imageString = "aGVsbG8=";
        SpUtils.getInstance(a).put("Card_ID", card);
        ((NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getNavController().navigate(
                        new ScanFragmentDirections.ActionScanFragmentToVerificationFragment(device, false, (byte) 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Up to 500 rounds of 20 ms, about 10 s, then asserts, so a timeout fails instead of passing
     * silently.
     */
    static void await(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(c.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    void awaitText(int id, String s) throws Exception {
        await(() -> s.equals(text(id)));
    }

    Dialog awaitDialog() throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    void click(int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test public void unlocksThroughStandIn() throws Exception {
        serve();
        open("device-001", ZS);
        awaitText(R.id.tv_face_live_result, "解锁成功");
        assertTrue(a.findViewById(R.id.iv_step3).isSelected());
    }

    @Test public void unknownGuestEntersNameAndResubmitsWithStatus1() throws Exception {
        serve();
        open("device-001", "120101199001011234");
        // An unknown card id makes the app ask for a name: the field switches to plain text input
        // and voice input is hidden.
        awaitText(R.id.tv_input_title, "请输入姓名");
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_input).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.iv_voice_input).getVisibility());
        EditText in = a.findViewById(R.id.et_idcard);
        assertEquals(InputType.TYPE_CLASS_TEXT, in.getInputType());
        // An empty name is refused with a tip.
        click(R.id.btn_next);
        assertEquals("请输入姓名！", text(R.id.tv_idcard_input_tips));
        // device now busy: a resubmit with status 2 would get 300
        Files.writeString(guests, Files.readString(guests).replace("false", "true"));
        in.setText("张三");
        click(R.id.btn_next);
        awaitText(R.id.tv_face_live_result, "解锁成功");
    }

    @Test public void busyDeviceDialogContinueAndCancel() throws Exception {
        serve();
        open("device-002", ZS);
        Dialog d = awaitDialog();
        assertEquals("设备正在使用中，是否继续？",
                ((TextView) d.findViewById(R.id.tv_dialog_content_msg)).getText().toString());
        TextView go = d.findViewById(R.id.btn_dialog_confirm);
        assertEquals("继续", go.getText().toString());
        // The saved card is blanked before Continue, so the check at the end proves that
        // confirming stores the id again.
        SpUtils.getInstance(a).put("Card_ID", "");
        go.performClick();
        awaitText(R.id.tv_face_live_result, "解锁成功");
        assertEquals(ZS, SpUtils.getInstance(a).get("Card_ID", ""));

        // Second round on a new activity with the same busy device: cancelling must close the
        // dialog and report failure.
        open("device-002", ZS);
        d = awaitDialog();
        d.findViewById(R.id.btn_dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        assertEquals("解锁失败", text(R.id.tv_face_live_result));
    }

    @Test public void failureCodeShowsItsMessage() throws Exception {
        serve();
        // The server's failure code for this device must map to the device-does-not-exist tip.
        open("device-999", ZS);
        awaitText(R.id.tv_face_live_result, "解锁失败");
        assertEquals("设备不存在", text(R.id.tv_unlock_tip));
    }

    @Test public void networkErrorShowsTip() throws Exception {
        // Waits until port 8765 can be bound, then closes it at once, so nothing listens there and
        // the request fails with the network tip.
        for (int i = 0; ; i++) {
            try (ServerSocket s = new ServerSocket(8765)) {
                break;
            } catch (BindException e) {
                if (i > 60) throw e;
                Thread.sleep(1000);
            }
        }
        open("device-001", ZS);
        awaitText(R.id.tv_unlock_tip, "请求解锁异常，请检查服务器和网络连接！");
    }

    @Test public void desOutputDecryptsWithSettings() throws Exception {
        // The 200 extra characters make the plaintext span many 8-byte DES blocks, not just one.
        String plain = "{\"name\":\"张三\",\"pics\":\"" + "x".repeat(200) + "\"}";
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        // Decrypts separately with the JDK, using DES/CBC/PKCS5Padding with the UTF-8 bytes of
        // des_key and des_iv as key and IV. A matching plaintext shows that DesEncryptor.encrypt
        // uses the same settings and returns standard Base64.
        c.init(Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(
                        new DESKeySpec(App.getContext().getString(R.string.des_key).getBytes(StandardCharsets.UTF_8))),
                new IvParameterSpec(App.getContext().getString(R.string.des_iv).getBytes(StandardCharsets.UTF_8)));
        byte[] out = c.doFinal(Base64.getDecoder().decode(DesEncryptor.encrypt(plain)));
        assertEquals(plain, new String(out, StandardCharsets.UTF_8));
    }
}
