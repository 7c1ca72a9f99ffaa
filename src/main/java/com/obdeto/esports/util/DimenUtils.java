/*
 * Looks up the platform status_bar_height dimension by name and converts it to pixels.
 * getIdentifier returns 0 when the name is not found.
 */
package com.obdeto.esports.util;

import android.content.Context;

public final class DimenUtils {

    /** 状态栏高度（像素），取不到时为0 */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
