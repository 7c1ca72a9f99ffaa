/*
 * Translates raw SDK events, keyed by name with a JSON params string, into calls on one AsrParams,
 * which passes them to its listeners. From partial events only final results are delivered.
 * Unknown event names are dropped, and JSON errors are logged instead of thrown, so the SDK
 * callback never sees a JSONException.
 */
package com.obdeto.esports.bdaudio.asr.listener;

import com.baidu.speech.EventListener;
import com.orhanobut.logger.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把 SDK 的事件（名称 + JSON 参数）转成 AsrParams 的回调。
 */
public class AsrListenerAdapter implements EventListener {
    private final AsrParams listener;

    public AsrListenerAdapter(AsrParams listener) {
        this.listener = listener;
    }

    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {
        try {
            switch (name) {
                case "asr.ready":
                    listener.onAsrReady();
                    break;
                case "asr.begin":
                    listener.onAsrBegin();
                    break;
                case "asr.partial":
                    JSONObject json = new JSONObject(params);
                    // A partial event whose result_type is anything other than final_result is
                    // ignored. For a final one, each entry of results_recognition is copied in
                    // order, so two strings give a two-element array.
                    if ("final_result".equals(json.optString("result_type"))) {
                        JSONArray array = json.getJSONArray("results_recognition");
                        String[] results = new String[array.length()];
                        for (int i = 0; i < results.length; i++) {
                            results[i] = array.getString(i);
                        }
                        listener.onAsrFinalResult(results);
                    }
                    break;
                case "asr.finish":
                    // optInt yields 0 when the error key is absent, so a finish event without it
                    // is reported as code 0.
                    listener.onAsrFinish(new JSONObject(params).optInt("error"));
                    break;
                case "asr.exit":
                    listener.onAsrExit();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            Logger.e(e, "asr 事件解析失败: " + name);
        }
    }
}
