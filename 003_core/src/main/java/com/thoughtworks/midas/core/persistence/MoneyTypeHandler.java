/*
 * Maps Money to and from a DECIMAL column for MyBatis, writing the bare amount and reading
 * BigDecimal values back as rmb Money.
 */
package com.thoughtworks.midas.core.persistence;

import com.thoughtworks.midas.core.util.MoneyHelper;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.joda.money.Money;

/**
 * Stores a CNY amount as a DECIMAL column.
 */
public class MoneyTypeHandler extends BaseTypeHandler<Money> {
    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Money money, JdbcType jdbcType) throws SQLException {
        // Only the amount is written and the currency is not stored, so any Money read back is rmb
        // whatever currency it was saved with.
        ps.setBigDecimal(i, money.getAmount());
    }

    @Override
    public Money getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return toMoney(rs.getBigDecimal(columnName));
    }

    @Override
    public Money getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return toMoney(rs.getBigDecimal(columnIndex));
    }

    @Override
    public Money getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return toMoney(cs.getBigDecimal(columnIndex));
    }

    /**
     * A SQL NULL becomes null Money rather than zero. Null parameters are handled by
     * BaseTypeHandler before setNonNullParameter is reached.
     */
    private Money toMoney(BigDecimal amount) {
        return amount == null ? null : MoneyHelper.rmb(amount);
    }
}
