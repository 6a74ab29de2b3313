package net.zalralix.util.dao;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;

/**
 * This base class only handles reading a column into T. Writing parameters is left to subclasses.
 */
public abstract class TypeFromIntegerHandler<T> extends BaseTypeHandler<T> {

    /**
     * Define la forma de asignar un {@link Integer} a
     * un tipo dado
     *
     * @param v Valor a convertir
     *
     * @return T una instancia de {@code v}
     */
    protected abstract T eval(Integer v);

    @Override
    public T getNullableResult(ResultSet rs, String columnName) throws SQLException {
        // getInt returns 0 for a SQL NULL, so wasNull decides whether the value is NULL or 0. eval
        // is never called with a NULL.
        final Integer v = rs.getInt(columnName);
        return rs.wasNull() ? null : eval(v);
    }

    @Override
    public T getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        final Integer v = rs.getInt(columnIndex);
        return rs.wasNull() ? null : eval(v);
    }

    @Override
    public T getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        final Integer v = cs.getInt(columnIndex);
        return cs.wasNull() ? null : eval(v);
    }

}
