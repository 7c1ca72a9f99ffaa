/*
 * Response bean with no setters, so code and msg are filled only by deserialization; toString
 * shows both.
 */
package com.obdeto.esports.entity;

/**
 * 人脸解锁结果（/hotel/wxApi/appCheckFace）
 */
public class AppCheckFaceResult {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "AppCheckFaceResult{code=" + code + ", msg=" + msg + "}";
    }
}
