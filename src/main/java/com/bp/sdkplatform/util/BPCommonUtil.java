/*
 * Checks for an 11-digit mobile number: 1, then a digit from 3 to 9, then nine more digits.
 */
package com.bp.sdkplatform.util;

public class BPCommonUtil {
    /**
     * 是否为11位手机号码
     */
    public static boolean VerifyPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }
}
