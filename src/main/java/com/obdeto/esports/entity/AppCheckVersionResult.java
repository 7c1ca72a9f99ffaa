/*
 * Version-check response bean filled only by deserialization. Every value, including status and
 * version, stays a string, so callers compare or parse it themselves.
 */
package com.obdeto.esports.entity;

/**
 * 版本检测结果（/hotel/androidUpdate），status 为 "1" 时强制更新
 */
public class AppCheckVersionResult {
    private String code;
    private String version;
    private String status;
    private String url;

    public String getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "AppCheckVersionResult{code=" + code + ", version=" + version + ", status=" + status + ", url=" + url + "}";
    }
}
