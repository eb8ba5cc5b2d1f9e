/*
 * Helpers for a per-install id string and for lowercase MD5 hex digests.
 */
package com.dorretor.app.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密算法
 */

public class Encryption {
    /**
     * Joins the timestamp in whole seconds, four random digits from 0 to 9, and characters 3 to 6
     * of the MD5 hex of the millisecond timestamp. For example, 5,000,123 ms gives "5000", then
     * four digits, then four hex characters.
     */
    public static String encryption(){
        String  strRand="";
        for(int i=0;i<4;i++)
            strRand+=String.valueOf((int)(Math.random()*10));
        long time=System.currentTimeMillis();
        String timeHash=md5(time+"").substring(3,7);
        return (time/1000)+strRand+timeHash;
    }
    public static String md5(String string) {
        // A null or empty input yields "" with no digest.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff makes each byte unsigned. The padding below makes each byte
                // two characters, so the result is 32 characters long.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
