/*
 * Shows short toasts through the App's application context, so App.onCreate must have run first;
 * showCenter centers the toast with no offset.
 */
package com.obdeto.esports.util;

import android.view.Gravity;
import android.widget.Toast;

import com.obdeto.esports.App;

public final class ToastUtils {

    public static void show(String msg) {
        Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCenter(String msg) {
        Toast toast = Toast.makeText(App.getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
