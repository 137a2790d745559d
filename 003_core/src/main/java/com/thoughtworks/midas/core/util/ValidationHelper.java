/*
 * Numeric checks on rates, where a valid rate must parse as a BigDecimal and lie in the closed
 * range zero to one.
 */
package com.thoughtworks.midas.core.util;

import java.math.BigDecimal;
import java.util.Objects;

public class ValidationHelper {

    public static boolean isValidRate(Object rate) {
        BigDecimal rateDecimal = ParserHelper.parseBigDecimal(rate);

        // Both ends are inclusive: 0, 0.05 and 1 pass, while -0.1 and 1.2 fail.
        return isBiggerOrEqualToZero(rateDecimal) && isLessOrEqualToOne(rateDecimal);
    }

    // Zero counts as positive here.
    public static boolean isPositive(BigDecimal rate) {
        // abs keeps the scale, so the scale-aware equals depends only on the sign.
        return Objects.equals(rate, rate.abs());
    }

    public static boolean isBiggerOrEqualToZero(BigDecimal rate) {
        return rate.compareTo(BigDecimal.ZERO) >= 0;
    }

    public static boolean isLessOrEqualToOne(BigDecimal rate) {
        return rate.compareTo(BigDecimal.ONE) <= 0;
    }
}
