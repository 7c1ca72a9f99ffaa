/*
 * Wraps one SDK EventManager for speech recognition. The constructor creates it, wraps the
 * caller's listener in an AsrParams fan-out, turns SDK events into calls on that fan-out through
 * AsrListenerAdapter, and registers the adapter. start and cancel send commands to that same
 * manager, so an instance must be constructed before either is called.
 */
package com.obdeto.esports.bdaudio.asr;

import android.content.Context;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.obdeto.esports.bdaudio.asr.listener.AsrEventListener;
import com.obdeto.esports.bdaudio.asr.listener.AsrListenerAdapter;
import com.obdeto.esports.bdaudio.asr.listener.AsrParams;

import org.json.JSONObject;

import java.util.Map;

/**
 * 百度语音识别的封装。
 */
public class BaiduAsrManager {
    public static boolean initialized;
    public static boolean kwsLoaded;

    public EventManager asr;
    public EventListener eventListener;

    public BaiduAsrManager(Context context, AsrEventListener listener) {
        asr = EventManagerFactory.create(context, "asr");
        AsrParams params = new AsrParams();
        params.addListener(listener);
        eventListener = new AsrListenerAdapter(params);
        asr.registerListener(eventListener);
        // Static, so the flag is shared by every instance and nothing here resets it.
        initialized = true;
    }

    /** 开始识别，params 以 JSON 传给 SDK。 */
    public void start(Map<String, Object> params) {
        asr.send("asr.start", new JSONObject(params).toString(), null, 0, 0);
    }

    /** 取消本次识别。 */
    public void cancel() {
        asr.send("asr.cancel", null, null, 0, 0);
    }
}
