package cn.cloudwalk;

import android.content.Context;

import cn.cloudwalk.callback.FaceInfoCallback;
import cn.cloudwalk.callback.LivessCallBack;

/**
 * A plain stand-in for the cloudwalk face liveness SDK, which no registry serves. It has only the
 * members FaceLiveFragment uses.
 * <p>
 * The licence check stays in force: cwInit refuses every key. The stand-in does no face detection:
 * it records the settings it is given and keeps the last frame pushed; a test or a try drives the
 * callbacks (detectReady, detectLivess, detectInfo) on the fragment as the SDK would.
 */
public class CloudwalkSDK {
    /** 授权失败（appid / licence 无效） */
    private static final int CODE_LICENCE_REFUSED = 20007;

    public enum DetectType {
        LIVE_DETECT
    }

    private FaceInfoCallback faceInfoCallback;
    private LivessCallBack livessCallBack;
    private DetectType workType;
    private int stageFlag;
    /** 正在检测的动作，0 表示未在检测 */
    private int livessAction;
    private byte[] lastFrame;

    public void cwFaceInfoCallback(FaceInfoCallback callback) {
        faceInfoCallback = callback;
    }

    public void cwLivessInfoCallback(LivessCallBack callback) {
        livessCallBack = callback;
    }

    /**
     * 没有任何 licence 会被接受：返回 20007，并通过 detectInfo 告知已注册的回调。
     */
    public int cwInit(Context context, String licence) {
        FaceInfoCallback callback = faceInfoCallback;
        if (callback != null) {
            callback.detectInfo(CODE_LICENCE_REFUSED);
        }
        return CODE_LICENCE_REFUSED;
    }

    public void setWorkType(DetectType type) {
        workType = type;
    }

    public void cwResetLivenessTarget() {
        livessAction = 0;
    }

    public void setStageflag(int flag) {
        stageFlag = flag;
    }

    public void cwStartLivess(int action) {
        livessAction = action;
    }

    public void cwStopLivess() {
        livessAction = 0;
    }

    /**
     * 保存最后一帧；替身不做检测，format、orientation、type 只随帧传入。
     */
    public synchronized void cwPushFrame(byte[] frame, int width, int height, int format, int orientation, int type) {
        lastFrame = frame;
    }

    /** 替身不裁剪人脸：给出最后一帧的副本，没有帧时为 null */
    public synchronized byte[] cwGetClipedBestFace() {
        return lastFrame == null ? null : lastFrame.clone();
    }

    /** 最后一帧的副本，没有帧时为 null */
    public synchronized byte[] cwGetOriBestFace() {
        return lastFrame == null ? null : lastFrame.clone();
    }

    /** 丢弃帧与回调 */
    public synchronized void cwDestory() {
        lastFrame = null;
        faceInfoCallback = null;
        livessCallBack = null;
    }
}
