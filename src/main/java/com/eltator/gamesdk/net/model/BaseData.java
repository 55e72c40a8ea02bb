/*
 * Base for every reply type RequestCall parses; a missing ret stays 0, which deliver treats as
 * failure.
 */
package com.eltator.gamesdk.net.model;

/**
 * 接口返回的公共字段，ret == 1 为成功
 */
public class BaseData {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
