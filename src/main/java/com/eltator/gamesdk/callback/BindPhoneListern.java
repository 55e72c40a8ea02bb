/*
 * Single-method callback that receives an int code and a message.
 */
package com.eltator.gamesdk.callback;

public interface BindPhoneListern {
    void bindPhone(int code, String msg);
}
