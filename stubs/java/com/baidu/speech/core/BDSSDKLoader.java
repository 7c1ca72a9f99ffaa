// 百度语音 SDK（com.baidu.speech）的简单替身：没有任何仓库提供该 SDK，这里只保留本项目调用的成员。
package com.baidu.speech.core;

import java.io.File;

public class BDSSDKLoader {
    /** 创建目录，返回目录是否存在。 */
    public static boolean makeDir(String path) {
        File dir = new File(path);
        dir.mkdirs();
        return dir.isDirectory();
    }
}
