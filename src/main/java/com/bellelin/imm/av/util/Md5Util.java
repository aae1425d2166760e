/*
 * Returns the lowercase hex MD5 of a string's default-charset bytes; MeetingManager uses it to
 * sign its requests.
 */
package com.bellelin.imm.av.util;

import java.security.MessageDigest;

public class Md5Util {

    public static final String md5(String src) {
        try {
            String moudle = src;
            byte[] mret;
            byte[] btInput = moudle.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得摘要
            mret = mdInst.digest();
            StringBuffer sb = new StringBuffer();

            for(int i = 0; i < mret.length; ++i) {
                // Masking turns a signed byte into 0 to 255, and values below 16 get a leading
                // zero. So 10 becomes "0a" and -1 becomes "ff", giving 32 characters in all.
                int j = mret[i] & 255;
                if(j < 16) {
                    sb.append("0");
                }

                sb.append(Integer.toHexString(j));
            }

            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
