/*
 * Builds CNY Money values, rounding amounts half-up to the currency's decimal places. Map-based
 * parsers read the "currency" and "amount" entries, reject any currency code other than CNY and
 * parse the amount through ParserHelper. The positive variant also rejects zero and negative
 * results.
 */
package com.thoughtworks.midas.core.util;

import com.thoughtworks.midas.core.domain.exception.MoneyNotPositiveException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import org.joda.money.CurrencyUnit;
import org.joda.money.Money;

public class MoneyHelper {

    private static final String CNY = "CNY";
    public static CurrencyUnit RMB = CurrencyUnit.getInstance(CNY);

    public static Money rmb(BigDecimal amount) {
        // Rounding before Money.of keeps it from rejecting extra decimals: 10.005 becomes 10.01.
        return Money.of(RMB, amount.setScale(RMB.getDecimalPlaces(), RoundingMode.HALF_UP));
    }

    public static Money rmb(double amount) {
        return Money.of(RMB, amount, RoundingMode.HALF_UP);
    }

    public static Money parseMoney(String currency, Object amount) {
        // Any code other than the exact string CNY is rejected, and a null currency throws a
        // NullPointerException here.
        if (!currency.equals(CNY)) throw new IllegalArgumentException("unsupported currency");
        return rmb(ParserHelper.parseBigDecimal(amount));
    }

    public static Money parseMoneyJson(Map json) {
        return parseMoney((String) json.get("currency"), json.get("amount"));
    }

    public static Money parseMoneyJson(Object json) {
        return parseMoneyJson((Map) json);
    }

    public static Money parsePositiveMoney(Object json) {
        return parsePositiveMoney((String) ((Map) json).get("currency"), ((Map) json).get("amount"));
    }

    private static Money parsePositiveMoney(String currency, Object amount) {
        Money money = parseMoney(currency, amount);
        // Joda's isPositive is strictly greater than zero, so an amount of 0.00 also throws.
        if (!money.isPositive()) {
            throw new MoneyNotPositiveException();
        }
        return money;
    }

    public static boolean isExactDivision(Money principal, Money installmentPrincipal) {
        // True when the remainder is zero: 1000.00 by 250.00 is true, by 300.00 leaves 100.00 and
        // is false. A zero installment amount makes remainder throw ArithmeticException.
        return principal.getAmount().remainder(installmentPrincipal.getAmount()).compareTo(BigDecimal.ZERO) == 0;
    }
}
