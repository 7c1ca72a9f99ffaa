/*
 * Base recognition callback in which every method only logs. A subclass that overrides some
 * methods still logs the events it leaves alone.
 */
package com.obdeto.esports.bdaudio.asr.listener;

import com.orhanobut.logger.Logger;

import java.util.Arrays;

/**
 * 语音识别回调，默认只打日志，按需覆盖。
 */
public class AsrEventListener {
    public void onAsrReady() {
        Logger.i("asr 就绪，请说话");
    }

    public void onAsrBegin() {
        Logger.i("asr 检测到说话");
    }

    public void onAsrFinalResult(String[] results) {
        Logger.i("asr 最终结果: " + Arrays.toString(results));
    }

    public void onAsrFinish(int errorCode) {
        Logger.i("asr 识别结束, error=" + errorCode);
    }

    public void onAsrExit() {
        Logger.i("asr 退出");
    }
}
