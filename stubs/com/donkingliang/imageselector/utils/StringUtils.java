/*
 * Small stand-in for donkingliang ImageSelector's StringUtils, written for this project from its
 * one caller; not the library's code.
 */
package com.donkingliang.imageselector.utils;

public class StringUtils {

    /** true when the string is neither null nor empty */
    public static boolean isNotEmptyString(String str) {
        return str != null && str.length() > 0;
    }
}
