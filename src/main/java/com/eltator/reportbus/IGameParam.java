package com.eltator.reportbus;

import java.util.HashMap;

/**
 * 每次上报带上的游戏参数（含 app_key）
 */
public interface IGameParam {
    /**
     * ReportBus copies the returned map before adding event fields to it.
     */
    HashMap<String, String> getGameParams();
}
