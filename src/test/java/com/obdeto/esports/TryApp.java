/*
 * Manual run under Robolectric with native graphics. It starts HotelServer, grants the
 * permissions, launches SplashActivity and follows at most one started activity. It then prints
 * the screen reached and any visible dialog, prints the visible texts, and saves a PNG of the
 * window to target/screen.png. The server is stopped in finally even when a step throws.
 */
package com.obdeto.esports;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.okdownload.OkDownloadProvider;
import com.obdeto.esports.activitys.SplashActivity;

import hotel.HotelServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * 试运行（README 的启动命令，不属于测试集，不做断言）：启动酒店服务端替身，在 Robolectric 中像用户一样
 * 同意权限并启动 SplashActivity，等它停下，打印到达的画面和其上可见的文字，并截图到 target/screen.png。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TryApp {
    @Test
    public void run() throws Exception {
        // Uses port 8765 and files given by relative paths, so the run must start from the project
        // root.
        HotelServer server = HotelServer.start(8765, Paths.get("stubs/hotel/update.properties"),
                Paths.get("stubs/hotel/guests.json"), Paths.get("src/main/res/values/settings.xml"));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE);
            // 宿主的部分：okdownload 的 provider 与存储空间
            Robolectric.setupContentProvider(OkDownloadProvider.class);
            // Registers 65536 total, free and available blocks for the root path, so storage
            // queries see free space.
            ShadowStatFs.registerStats("/", 1 << 16, 1 << 16, 1 << 16);
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Follows only one hop: the intent SplashActivity started is rebuilt as a new activity
            // that receives the same intent.
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                settle();
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean dialogShown = dialog != null && dialog.isShowing();
            System.out.println("画面: " + activity.getClass().getSimpleName()
                    + (dialogShown ? " + " + dialog.getClass().getSimpleName() : ""));
            View root = activity.getWindow().getDecorView();
            // At least 1x1, because createBitmap rejects a zero width or height, which the views
            // have before layout.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            printTexts(root);
            if (dialogShown) {
                View window = dialog.getWindow().getDecorView();
                // Half-transparent black dims the activity; the dialog window is then drawn
                // centered on top.
                canvas.drawColor(0x80000000);
                canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                printTexts(window);
            }
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("截图: target/screen.png");
        } finally {
            server.stop();
        }
    }

    private static void settle() throws InterruptedException {
        // Runs the main looper 150 times, 20 ms apart (about 3 s), so work posted back from other
        // threads gets processed.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void printTexts(View view) {
        // Skips invisible subtrees entirely and prints non-empty TextView texts depth-first, in
        // child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
