/*
 * Implements the Dao operations by calling the DaoGeneric helpers with fixed statement names and
 * the subclass's entity class. Insert, update and delete turn the affected-row count into a
 * boolean, and log any SQLException and return false instead of throwing. Each write comes in two
 * forms, one taking a caller's SqlSession and one without.
 */
package net.zalralix.util.dao;

import java.sql.SQLException;
import java.util.List;

import org.apache.ibatis.session.SqlSession;

/**
 * @param <T> Tipo con el que trabaja el Dao
 */
public abstract class DaoBase<T, U> extends DaoGeneric<U> implements Dao<T> {

    /**
     * These strings are the statement names passed to the helpers, one per operation.
     */
    private static final String DELETE = "delete";

    private static final String INSERT = "insert";

    private static final String UPDATE = "update";

    private static final String SELECT_BY = "selectBy";

    private static final String SELECT_ALL = "selectAll";

    /**
     * Clase sobre la que trabaja el Dao
     *
     * @return Class del objeto
     */
    protected abstract Class<T> getClassType();

    /**
     * Unlike the selectBy methods, this passes no entity class, only the statement name and the
     * parameters.
     */
    @Override
    public List<T> selectAll(final Object... parameters) {
        return queryList(SELECT_ALL, parameters);
    }

    @Override
    public T selectBy(final Object... parameters) {
        return queryObject(getClassType(), SELECT_BY, parameters);
    }

    @Override
    public T selectBy(final T obj) {
        return queryObject(getClassType(), SELECT_BY, obj);
    }

    @Override
    public boolean insert(final SqlSession session, final T obj) {
        try {
            final int n = executeDml(session, INSERT, getClassType(), obj);
            // A count above zero means success: one inserted row gives true, zero rows give false.
            return n > 0;
        } catch (SQLException ex) {
            getLogger().error(ex);
            return false;
        }
    }

    @Override
    public boolean insert(final T obj) {
        try {
            final int n = executeDml(INSERT, getClassType(), obj);
            return n > 0;
        } catch (SQLException ex) {
            getLogger().error(ex);
            return false;
        }
    }

    @Override
    public boolean update(final SqlSession session, final T obj) {
        try {
            final int n = executeDml(session, UPDATE, getClassType(), obj);
            return n > 0;
        } catch (SQLException ex) {
            getLogger().error(ex);
            return false;
        }
    }

    @Override
    public boolean update(final T obj) {
        try {
            final int n = executeDml(UPDATE, getClassType(), obj);
            return n > 0;
        } catch (SQLException ex) {
            getLogger().error(ex);
            return false;
        }
    }

    @Override
    public boolean delete(final SqlSession session, final Object... parameters) {
        try {
            final int n = executeDml(session, DELETE, getClassType(), parameters);
            return n > 0;
        } catch (SQLException ex) {
            getLogger().error(ex);
            return false;
        }
    }

    @Override
    public boolean delete(final Object... parameters) {
        try {
            // This form passes only the statement name and parameters, without the entity class
            // the other writes supply.
            final int n = executeDml(DELETE, parameters);
            return n > 0;
        } catch (SQLException ex) {
            getLogger().error(ex);
            return false;
        }
    }
}
