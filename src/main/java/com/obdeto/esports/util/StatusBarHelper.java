/*
 * Fluent helper: of wraps an activity, setStatusBarStyle records the icon style and color, and
 * apply writes them to the window. Nothing changes until apply is called.
 */
package com.obdeto.esports.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏颜色与图标深浅设置
 */
public final class StatusBarHelper {
    private final Activity activity;
    private boolean lightStatusBar;
    private int color;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper of(Activity activity) {
        return new StatusBarHelper(activity);
    }

    /** @param lightStatusBar true：状态栏图标为深色 */
    public StatusBarHelper setStatusBarStyle(boolean lightStatusBar, int color) {
        this.lightStatusBar = lightStatusBar;
        this.color = color;
        return this;
    }

    public void apply() {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor takes effect only when translucent status is off and the window
            // draws the system bar backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Only the light-status-bar bit changes; other visibility flags already set are kept.
            int flags = decor.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}
