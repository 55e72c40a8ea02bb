/*
 * The payload sits in a nested object, so getData returns null when the reply lacks it; check it
 * before reading onkf or kfq.
 */
package com.eltator.gamesdk.net.model;

/**
 * 客服信息：onkf 在线客服地址，kfq 客服 QQ
 */
public class GetGameCssBean extends BaseData {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String onkf;
        private String kfq;

        public String getOnkf() {
            return onkf;
        }

        public String getKfq() {
            return kfq;
        }
    }
}
