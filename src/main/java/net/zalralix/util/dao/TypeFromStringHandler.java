package net.zalralix.util.dao;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;

/**
 * Unlike the integer variant, a SQL NULL column reaches eval as null, so implementations must
 * handle null. Writing parameters is left to subclasses.
 */
public abstract class TypeFromStringHandler<T> extends BaseTypeHandler<T> {

    /**
     * Define la forma de asignar un {@link String} a
     * un tipo dado
     *
     * @param v Valor a convertir
     *
     * @return T una instancia de {@code v}
     */
    protected abstract T eval(String v);

    @Override
    public T getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return eval(rs.getString(columnName));
    }

    @Override
    public T getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return eval(rs.getString(columnIndex));
    }

    @Override
    public T getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return eval(cs.getString(columnIndex));
    }

}
