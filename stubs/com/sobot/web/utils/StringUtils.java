/*
 * Stand-in for the Sobot web customer-service SDK (com.sobot.web), written for this project: its
 * string helper.
 */
package com.sobot.web.utils;

public class StringUtils {
    public static boolean isNoEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }
}
