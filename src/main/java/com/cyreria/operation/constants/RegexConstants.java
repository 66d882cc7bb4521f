/*
 * Regex character classes that each match exactly one character: a CJK ideograph, or a hex digit
 * of either case.
 */
package com.cyreria.operation.constants;

public class RegexConstants {
    public static final String REGEX_ZH = "[\u4e00-\u9fa5]";
    public static final String REGEX_HEX = "[0-9a-fA-F]";
}
