/*
 * Returns the hex-encoded MD5 digest of the string's UTF-8 bytes.
 */
package com.eltator.gamesdk.net.utilss;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 32 位小写 MD5
     */
    public static String getMD5String(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so -1 prints as "ff" rather than
                // "ffffffff". %02x pads 10 to "0a", so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
