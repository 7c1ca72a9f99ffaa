package cn.cloudwalk.callback;

import cn.cloudwalk.jni.FaceInfo;

/**
 * A plain stand-in for the cloudwalk face SDK's face-info callback, which no registry serves.
 */
public interface FaceInfoCallback {
    /** 检测状态码（如 2 太远、20002 无人脸、20007 授权失败） */
    void detectInfo(int code);

    void detectFaceInfo(FaceInfo[] faceInfos, int count);
}
