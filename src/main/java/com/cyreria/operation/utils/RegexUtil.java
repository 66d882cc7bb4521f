/*
 * Tests whether a regex matches the whole input, treating null or empty input as no match.
 */
package com.cyreria.operation.utils;

import java.util.regex.Pattern;

public class RegexUtil {

    private RegexUtil() {}

    public static boolean isMatch(String regex, CharSequence input){

        return input != null && input.length() > 0 && Pattern.matches(regex, input);

    }

}
