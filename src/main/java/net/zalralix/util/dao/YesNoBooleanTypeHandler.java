/*
 * Lets MyBatis store Boolean values in text columns as "S" or "N" and read them back, for
 * properties mapped to JDBC BOOLEAN.
 */
package net.zalralix.util.dao;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;

@MappedJdbcTypes({JdbcType.BOOLEAN})
public class YesNoBooleanTypeHandler extends BaseTypeHandler<Boolean> {

    // Only an exact, case-sensitive "S" is true; "N", "s", any other text and SQL NULL all read as
    // false, so results are never null.
    private Boolean eval(final String v) {
        if (v != null) {
            return v.equals("S") ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return Boolean.FALSE;
        }
    }

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, Boolean parameter, JdbcType jdbcType) throws SQLException {
        // Null parameters never reach here, as BaseTypeHandler handles them before calling this
        // method.
        ps.setString(i, parameter ? "S" : "N");
    }

    @Override
    public Boolean getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return eval(rs.getString(columnName));
    }

    @Override
    public Boolean getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return eval(rs.getString(columnIndex));
    }

    @Override
    public Boolean getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        return eval(cs.getString(columnIndex));
    }

}
