/*
 * Plain mutable bean holding the face-unlock request fields, filled through setters before it is
 * turned into JSON. Each string field stays null, and status stays 0, until set.
 */
package com.obdeto.esports.entity;

/**
 * 人脸解锁请求，转成 JSON 后 DES 加密作为 dp 参数
 */
public class AppCheckFaceReq {
    private String params;
    private String idCard;
    private String name;
    private String pics;
    private int status;

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
