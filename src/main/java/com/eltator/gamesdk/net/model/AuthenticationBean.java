/*
 * Real-name result that adds code, age, playero and data_tips to the common ret/msg fields. code
 * and age have setters so the shared instance in TwConnectSDK can be updated in place.
 */
package com.eltator.gamesdk.net.model;

/**
 * 实名认证结果
 */
public class AuthenticationBean extends BaseData {
    private int code;
    private int age;
    private String playero;
    private String data_tips;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getPlayero() {
        return playero;
    }

    public String getData_tips() {
        return data_tips;
    }
}
