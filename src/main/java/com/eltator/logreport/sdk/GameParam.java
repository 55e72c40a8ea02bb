/*
 * Supplies ReportBus with the app, channel, signature and device values attached to reports. The
 * map is built on the first getGameParams call from the application context held by Inspector,
 * then cached. Later calls return the same instance, so later changes to the sources, such as the
 * stored media site id, are not picked up.
 */
package com.eltator.logreport.sdk;

import android.content.Context;

import com.eltator.game.sdk.utils.TWHttpUtils;
import com.eltator.gamesdk.base.CommonFunctionUtils;
import com.eltator.gamesdk.net.status.TwBaseInfo;
import com.eltator.gamesdk.utils.GetSingInfoUtils;
import com.eltator.gamesdk.utils.SPUtils;
import com.eltator.reportbus.DeviceParam;
import com.eltator.reportbus.IGameParam;
import com.eltator.reportbus.Inspector;

import java.util.HashMap;

public class GameParam implements IGameParam {

    /**
     * Null until the first getGameParams call; after that, the cached result.
     */
    private HashMap<String, String> gameParams;

    @Override
    public HashMap<String, String> getGameParams() {
        if (gameParams != null) {
            return  gameParams;
        }

        Context context = Inspector.getInspector().getApplication();

        gameParams = new HashMap<>();

        gameParams.put("appid", TwBaseInfo.gAppId);
        gameParams.put("app_key", TwBaseInfo.gAppKey);
        gameParams.put("kdVersion", "4.8.0");
        gameParams.put("sdkversion", "4.8.0");
        gameParams.put("sdkVersionCode", String.valueOf(480));
        gameParams.put("mtype", String.valueOf(TWHttpUtils.getIntFromMateData(context, "ELTATOR_CHANNELID")));
        gameParams.put("agent_id", CommonFunctionUtils.getAgentId(context));     // 代理商ID
        gameParams.put("placeid", CommonFunctionUtils.getSiteId(context));    // 渠道ID
        gameParams.put("assets_agent_id", CommonFunctionUtils.getApkAgentId(context));      // 代理id
        gameParams.put("assets_placeid", CommonFunctionUtils.getApkSiteId(context));     // 渠道id
        gameParams.put("signatureMD5", GetSingInfoUtils.signatureMD5(context));
        gameParams.put("signatureSHA1", GetSingInfoUtils.signatureSHA1(context));
        gameParams.put("signatureSHA256", GetSingInfoUtils.signatureSHA256(context));
        gameParams.put("os",  DeviceParam.getOs());

        // The same version name is stored under both version keys.
        String version = DeviceParam.getAppVersionName();
        gameParams.put("version", version);
        gameParams.put("appVersion", version);              // 应用版本
        gameParams.put("appVersionCode", DeviceParam.getAppVersionCode());      // 应用版本ID

        //from sp
        gameParams.put("media_site_id", (String) SPUtils.get(context, SPUtils.MEDIA_SITE_ID, ""));

        return gameParams;
    }
}
