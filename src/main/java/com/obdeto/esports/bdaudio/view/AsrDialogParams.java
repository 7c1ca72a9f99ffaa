/*
 * Bundle of final references handed to the recognition dialog through its static setParams: the
 * manager to start and cancel, the AsrParams to attach to, and the start parameters sent as JSON.
 */
package com.obdeto.esports.bdaudio.view;

import com.obdeto.esports.bdaudio.asr.BaiduAsrManager;
import com.obdeto.esports.bdaudio.asr.listener.AsrParams;

import java.util.Map;

/**
 * 语音识别窗口需要的：识别管理器、回调分发、识别参数。
 */
public class AsrDialogParams {
    public final BaiduAsrManager manager;
    public final AsrParams listener;
    public final Map<String, Object> params;

    public AsrDialogParams(BaiduAsrManager manager, AsrParams listener, Map<String, Object> params) {
        this.manager = manager;
        this.listener = listener;
        this.params = params;
    }
}
