/*
 * Read-only holder for nameFcm; the class has no setter.
 */
package com.eltator.gamesdk.net.model;

/**
 * 心跳下发的防沉迷内容，nameFcm 非空时需要实名认证
 */
public class AntiOauthContent {
    private String nameFcm;

    public String getNameFcm() {
        return nameFcm;
    }
}
