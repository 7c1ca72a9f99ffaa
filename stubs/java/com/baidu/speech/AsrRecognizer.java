// 百度语音 SDK（com.baidu.speech）的简单替身：没有任何仓库提供该 SDK。
// 它不做语音识别：测试或试用通过 hear(words) 给出"用户说的话"，开始识别后才会上报。
package com.baidu.speech;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AsrRecognizer implements EventManager {
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;

    @Override
    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Listeners get every event before send returns, on the caller's thread, unlike the SDK, which
     * reports them later as its recording proceeds.
     */
    @Override
    public void send(String name, String params, byte[] data, int offset, int length) {
        switch (name) {
            case "asr.start":
                started = true;
                report("asr.ready", "{}");
                report("asr.begin", "{}");
                break;
            case "asr.stop":
                // 停止录音时还没听到话：无识别结果（SDK 错误码 7）
                if (started) {
                    started = false;
                    report("asr.finish", "{\"error\":7,\"desc\":\"No recognition result match\"}");
                    report("asr.exit", "{}");
                }
                break;
            case "asr.cancel":
                if (started) {
                    started = false;
                    report("asr.exit", "{}");
                }
                break;
            case "asr.kws.unload":
                break; // 替身没有加载唤醒词模型，无需卸载
            default:
                throw new IllegalArgumentException("不支持的命令: " + name);
        }
    }

    /** 用户说出 words：识别中则上报最终结果并结束本次识别，返回是否被识别。 */
    public boolean hear(String words) {
        if (!started) {
            return false;
        }
        started = false;
        try {
            JSONObject result = new JSONObject()
                    .put("results_recognition", new JSONArray().put(words))
                    .put("result_type", "final_result")
                    .put("best_result", words);
            report("asr.partial", result.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        report("asr.finish", "{\"error\":0}");
        report("asr.exit", "{}");
        return true;
    }

    private void report(String name, String params) {
        for (EventListener l : listeners) {
            l.onEvent(name, params, null, 0, 0);
        }
    }
}
