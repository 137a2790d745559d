/*
 * Parses Long and BigDecimal values from strings, or from any object through its String.valueOf
 * text. Malformed text, including "null" from a null object, throws NumberFormatException.
 */
package com.thoughtworks.midas.core.util;

import java.math.BigDecimal;

public class ParserHelper {

    public static Long parseLong(String longValue) {
        return Long.valueOf(longValue);
    }

    public static Long parseLong(Object longValue) {
        return parseLong(String.valueOf(longValue));
    }

    public static BigDecimal parseBigDecimal(String bigDecimal) {
        return new BigDecimal(bigDecimal);
    }

    public static BigDecimal parseBigDecimal(Object bigDecimal) {
        return parseBigDecimal(String.valueOf(bigDecimal));
    }
}
