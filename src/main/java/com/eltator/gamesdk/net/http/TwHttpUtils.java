/*
 * Stateless singleton that makes a new PostFormBuilder per request. postBASE_URL reads
 * TwBaseInfo.BASE_URL when called, so a URL set by init applies to every request built afterwards.
 */
package com.eltator.gamesdk.net.http;

import com.eltator.gamesdk.net.status.TwBaseInfo;

public class TwHttpUtils {
    private static final TwHttpUtils INSTANCE = new TwHttpUtils();

    private TwHttpUtils() {
    }

    public static TwHttpUtils getInstance() {
        return INSTANCE;
    }

    public PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** 发往 SDK 接口地址 */
    public PostFormBuilder postBASE_URL() {
        return post().url(TwBaseInfo.BASE_URL);
    }
}
