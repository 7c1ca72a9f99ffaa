package cn.cloudwalk.callback;

/**
 * A plain stand-in for the cloudwalk face SDK's liveness callback, which no registry serves.
 */
public interface LivessCallBack {
    void detectReady();

    void OnActionNotStandard(int code);

    /** 动作检测结果（600~605 为通过）及当时的图像 */
    void detectLivess(int code, byte[] image);

    void detectFinished();
}
