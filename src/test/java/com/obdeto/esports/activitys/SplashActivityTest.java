/*
 * Robolectric tests of the splash flow against a HotelServer on port 8765. They cover refused
 * permissions, version answers that lead to MainActivity, an update dialog that downloads and
 * installs, and closing that dialog. serve writes update.properties and a 4096-byte app.apk into a
 * temporary folder, then starts the server. waitFor pumps the main looper until a condition holds.
 * stopServer runs after each test and is also called inside loops so each case gets a fresh
 * server.
 */
package com.obdeto.esports.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.obdeto.esports.R;
import com.obdeto.esports.util.SpUtils;
import com.obdeto.esports.view.CommonDialog;
import com.obdeto.esports.view.DownloadDialog;

import hotel.HotelServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HotelServer server;
    private SplashActivity activity;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private void serve(String code, String version, String status) throws Exception {
        Path update = tmp.getRoot().toPath().resolve("update.properties");
        Files.write(update, ("code=" + code + "\nversion=" + version + "\nstatus=" + status + "\napk=app.apk\n").getBytes());
        Files.write(update.resolveSibling("app.apk"), new byte[4096]);
        // Retries while the port is still bound, for example by the previous server, sleeping 200
        // ms between tries and rethrowing the BindException after roughly 60 s.
        for (int i = 0; server == null; i++) {
            try {
                server = HotelServer.start(8765, update, Paths.get("stubs/hotel/guests.json"), Paths.get("src/main/res/values/settings.xml"));
            } catch (BindException e) {
                if (i > 300) throw e;
                Thread.sleep(200);
            }
        }
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms (about 10 s), then asserts, so a timeout fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static SplashActivity launchGranted() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before launch so the activity goes past the permission step that
        // permissionsRefusedForGoodOfferSettings exercises.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static Intent nextStarted(SplashActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void permissionsRefusedForGoodOfferSettings() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Without granted permissions the activity requests them with request code 0, which the
        // test then answers with a denial.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The close view is GONE, which leaves confirm as the way out of this dialog.
        assertEquals(View.GONE, CommonDialog.getCloseView(dialog).getVisibility());
        assertEquals(activity.getString(R.string.string_request_permission),
                ((TextView) dialog.findViewById(R.id.tv_dialog_content_msg)).getText().toString());
        // Confirming opens the app's details settings and finishes the splash.
        CommonDialog.getConfirmButton(dialog).performClick();
        Intent settings = nextStarted(activity);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.obdeto.esports", settings.getData().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noUpdateOpensMain() throws Exception {
        // 版本不高于 7、其他 code、版本号不是数字、网络异常：都进入主界面
        String[][] answers = {{"1000", "7"}, {"500", "9"}, {"1000", "v9"}, null};
        for (String[] answer : answers) {
            if (answer != null) {
                serve(answer[0], answer[1], "0");
            }
            SplashActivity activity = launchGranted();
            waitFor(activity::isFinishing);
            assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
            // None of these paths may show a dialog.
            assertNull(ShadowDialog.getLatestDialog());
            // Stops and forgets the server so the next answer starts a fresh one on the same port.
            stopServer();
            server = null;
        }
    }

    private DownloadDialog updateDialog(String status) throws Exception {
        // Code 1000 with version 8, which is above the 7 in noUpdateOpensMain, so a DownloadDialog
        // appears; status chooses between an optional and a forced update.
        serve("1000", "8", status);
        activity = launchGranted();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DownloadDialog && ShadowDialog.getLatestDialog().isShowing());
        return (DownloadDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateDownloadsAndInstalls() throws Exception {
        // The download needs the okdownload provider, reported free storage and permission to
        // request package installs.
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        ShadowStatFs.registerStats("/", 1024, 1024, 1024);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        DownloadDialog dialog = updateDialog("0");
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.tv_version_info)).getText().toString());
        TextView update = dialog.findViewById(R.id.btn_dialog_update);
        assertEquals(activity.getString(R.string.text_download), update.getText().toString());
        update.performClick();
        // The dialog closes once the download has finished and the install intent is started.
        waitFor(() -> !dialog.isShowing());
        Intent install = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.obdeto.esports.fileprovider", install.getData().getAuthority());
        // The downloaded file has the 4096 bytes served, and version 8 is remembered under
        // Downloaded_version.
        assertEquals(4096, new File(activity.downloadDir, "smgj_new.apk").length());
        assertEquals("8", SpUtils.getInstance(activity).get("Downloaded_version", "0"));
    }

    @Test
    public void closingUpdateGoesToMainUnlessForced() throws Exception {
        for (String status : new String[]{"0", "1"}) {
            updateDialog(status).findViewById(R.id.iv_close).performClick();
            assertTrue(activity.isFinishing());
            Intent next = nextStarted(activity);
            // With status 1, closing starts nothing; with status 0 it starts the next activity.
            // Either way the splash finishes.
            assertEquals("1".equals(status), next == null);
            stopServer();
            server = null;
        }
    }
}
