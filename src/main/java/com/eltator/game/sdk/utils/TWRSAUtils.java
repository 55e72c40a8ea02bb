/*
 * Encrypts a string with a built-in RSA public key; TwAPI.init uses it for device environment
 * data. Input longer than one block is split into chunks, each chunk is encrypted separately, and
 * the ciphertexts are concatenated before Base64 encoding.
 */
package com.eltator.game.sdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用内置公钥做 RSA 分段加密，结果为 Base64
 */
public class TWRSAUtils {
    private static final String DEFAULT_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC4kH4+TNDpAFl/74r2H7V4q1OKgEMkht9/H+FSZDmVpa6fIOh6OKoKXAUUsXa5dP/KhyOh2/2dxwcFdwYVUGv2zngdPCLdk26ISM390LiogG+xN6v58BYXl2M4mPO+Z2mXhGW8xpiAzIprAU+IV5Ca7Ir06rdk5t1zKhUduhXhKQIDAQAB";
    // 1024 位密钥，PKCS1 填充后每段最多 117 字节
    private static final int MAX_ENCRYPT_BLOCK = 117;

    public static String encryptWithDefault(String content) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(DEFAULT_PUBLIC_KEY, Base64.NO_WRAP)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = content.getBytes("UTF-8");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Example: 300 UTF-8 bytes give chunks of 117, 117 and 66 bytes; each yields one
            // key-sized block (128 bytes for the 1024-bit key noted above), so 384 bytes are
            // Base64-encoded. Empty content skips the loop and yields an empty string.
            for (int offset = 0; offset < data.length; offset += MAX_ENCRYPT_BLOCK) {
                out.write(cipher.doFinal(data, offset, Math.min(MAX_ENCRYPT_BLOCK, data.length - offset)));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
