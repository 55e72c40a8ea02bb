/*
 * Reads a boolean manifest flag, which is false when missing. It needs TwAPI.init to have set the
 * Application first.
 */
package com.eltator.gamesdk.manager;

import com.eltator.game.sdk.TWSDK;
import com.eltator.game.sdk.utils.TWHttpUtils;

public class ChannelControlManager {

    // 游戏清单 meta-data ELTATOR_ISELTATOR
    public static boolean isEltator() {
        return TWHttpUtils.getMetaData(TWSDK.getInstance().getApplication()).getBoolean("ELTATOR_ISELTATOR");
    }
}
