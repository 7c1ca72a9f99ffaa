/*
 * Activity that runs one recognition session. setParams must be called before launch, because
 * onCreate reads the static value. onCreate then builds a status text and a cancel button in code,
 * attaches its listener and starts recognition. The first final result finishes with RESULT_OK; an
 * exit event or the cancel button finishes with the default result. onDestroy detaches the
 * listener and cancels the recognizer.
 */
package com.obdeto.esports.bdaudio.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obdeto.esports.bdaudio.asr.listener.AsrEventListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 语音识别窗口：识别到结果时以 RESULT_OK 返回 "results"，取消或无结果时 RESULT_CANCELED。
 */
public class BaiduASRDigitalDialog extends AppCompatActivity {
    /**
     * Static so the value passes from the caller to onCreate. It is never cleared here, so a later
     * launch reuses the last value set.
     */
    private static AsrDialogParams dialogParams;
    private AsrDialogParams asrParams;
    private TextView statusText;

    private final AsrEventListener listener = new AsrEventListener() {
        @Override
        public void onAsrReady() {
            statusText.setText("请说话…");
        }

        @Override
        public void onAsrFinalResult(String[] results) {
            // Skips a second final result that arrives after finishing has begun, so setResult
            // runs only once per session.
            if (!isFinishing()) {
                Intent data = new Intent().putStringArrayListExtra("results", new ArrayList<>(Arrays.asList(results)));
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        public void onAsrExit() {
            finish(); // 没有结果时保持 RESULT_CANCELED
        }
    };

    public static void setParams(AsrDialogParams params) {
        dialogParams = params;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        asrParams = dialogParams;
        // Without a usable manager or listener there is nothing to start, so the activity closes
        // with its default RESULT_CANCELED.
        if (asrParams == null || asrParams.manager == null || asrParams.listener == null
                || asrParams.manager.asr == null) {
            finish(); // 识别器尚未初始化
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(48, 48, 48, 48);
        statusText = new TextView(this);
        statusText.setId(android.R.id.message);
        statusText.setText("正在启动…");
        Button cancelButton = new Button(this);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(v -> finish());
        root.addView(statusText);
        root.addView(cancelButton);
        setContentView(root);
        // Attached before start, so the events of this session find the listener already
        // registered.
        asrParams.listener.addListener(listener);
        asrParams.manager.start(asrParams.params);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (asrParams != null) {
            asrParams.listener.removeListener(listener);
            if (asrParams.manager.asr != null) {
                asrParams.manager.cancel(); // 识别未结束时取消
            }
        }
    }
}
