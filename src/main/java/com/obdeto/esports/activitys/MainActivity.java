/*
 * Shows the main screen once the splash flow hands off to it. It first styles the status bar with
 * the splash background colour, then inflates the main layout.
 */
package com.obdeto.esports.activitys;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obdeto.esports.R;
import com.obdeto.esports.util.StatusBarHelper;

/**
 * Description：主界面
 */
public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.of(this)
                //设置状态栏颜色
                .setStatusBarStyle(true, getResources().getColor(R
                        .color.color_splash_bg)).apply();
        setContentView(R.layout.main_activity);
    }





}
