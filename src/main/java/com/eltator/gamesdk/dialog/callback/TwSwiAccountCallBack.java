/*
 * The two choices from TwAPI's auto-login popup: continue with the saved account or switch
 * accounts.
 */
package com.eltator.gamesdk.dialog.callback;

public interface TwSwiAccountCallBack {
    void timeOutLogin();

    void swiAccount();
}
