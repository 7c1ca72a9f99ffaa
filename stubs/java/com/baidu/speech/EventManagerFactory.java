// 百度语音 SDK（com.baidu.speech）的简单替身：没有任何仓库提供该 SDK，这里只保留本项目调用的成员。
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    /**
     * Only this stub keeps the newest recognizer; the SDK's factory offers no such accessor.
     */
    private static volatile AsrRecognizer last;

    /** 只支持 "asr"（语音识别）。 */
    public static EventManager create(Context context, String name) {
        if (!"asr".equals(name)) {
            throw new IllegalArgumentException("不支持的事件管理器: " + name);
        }
        last = new AsrRecognizer();
        return last;
    }

    /** 最近一次 create 出的识别器，测试和试用通过它 hear(...)。 */
    public static AsrRecognizer last() {
        return last;
    }
}
