// 百度语音 SDK（com.baidu.speech）的简单替身：没有任何仓库提供该 SDK，这里只保留本项目调用的成员。
package com.baidu.speech;

public interface EventManager {
    void registerListener(EventListener listener);

    void unregisterListener(EventListener listener);

    void send(String name, String params, byte[] data, int offset, int length);
}
