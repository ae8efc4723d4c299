/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex, or null after printing the
 * exception if hashing fails.
 */
package com.xf.grid.screen.util;

import java.security.MessageDigest;

public class Md5Utils {

    /**
     * 计算字符串的MD5并转换成16进制字符串
     */
    public static String toMd5Hex(String string) {
        String hex = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null argument throws a NullPointerException, which is caught, so the result is null.
            byte[] bs = digest.digest(string.getBytes("UTF-8"));
            int length = bs.length;
            // MD5 yields 16 bytes, so the result is always 32 hex characters.
            StringBuilder stringBuilder = new StringBuilder(length * 2);
            for (byte b : bs) {
                // 如果只有一位前面补0
                if ((b & 0xff) < 0x10) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(Integer.toHexString(b & 0xff));
            }
            hex = stringBuilder.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hex;
    }
}
