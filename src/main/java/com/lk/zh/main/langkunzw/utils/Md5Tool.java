/*
 * Turns a string into a fixed-length file-name key: its MD5 digest as 32 lowercase hex characters.
 */
package com.lk.zh.main.langkunzw.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Tool {

    /**
     * 字符串的 MD5（32 位小写十六进制），用作缓存文件名
     */
    public static String hashKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] bytes = digest.digest(key.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                String hex = Integer.toHexString(0xFF & b);
                // Pads single-digit values, e.g. 0x0A gives "a" and becomes "0a", keeping two
                // characters per byte.
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback when MD5 is unavailable: the decimal hashCode, which may be negative.
            return String.valueOf(key.hashCode());
        }
    }
}
