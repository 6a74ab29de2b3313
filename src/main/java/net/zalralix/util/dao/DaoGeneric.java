package net.zalralix.util.dao;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.logging.log4j.Logger;

/**
 * Ejecuta las sentencias del mapper de MyBatis
 *
 * @param <U> Interfaz mapper con las sentencias del Dao
 */
public abstract class DaoGeneric<U> {

    protected abstract Logger getLogger();

    /**
     * Interfaz mapper de MyBatis que contiene las sentencias
     *
     * @return Class del mapper
     */
    protected abstract Class<U> getMapperClass();

    protected abstract SqlSessionFactory getSqlSessionFactory();

    /**
     * Nombre completo de la sentencia en MyBatis
     *
     * @param name nombre del método en el mapper
     * @return {@link String}
     */
    private String statement(final String name) {
        return getMapperClass().getName() + "." + name;
    }

    /**
     * Parámetro de la sentencia: null sin valores, el valor si es uno solo,
     * o un mapa con los nombres param1...paramN si son varios
     *
     * @param values valores de la sentencia
     * @return Object
     */
    private static Object parameter(final Object... values) {
        if (values == null || values.length == 0) {
            return null;
        }
        if (values.length == 1) {
            return values[0];
        }
        final Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < values.length; i++) {
            map.put("param" + (i + 1), values[i]);
        }
        return map;
    }

    protected <T> List<T> queryList(final String name, final Object... values) {
        try (SqlSession session = getSqlSessionFactory().openSession()) {
            getLogger().trace("Consultando %s", name);
            return session.selectList(statement(name), parameter(values));
        }
    }

    protected <T> T queryObject(final Class<T> type, final String name, final Object... values) {
        try (SqlSession session = getSqlSessionFactory().openSession()) {
            getLogger().trace("Consultando %s de %s", name, type.getName());
            return session.selectOne(statement(name), parameter(values));
        }
    }

    private Integer execute(final SqlSession session, final String name, final Object... values) throws SQLException {
        try {
            return session.update(statement(name), parameter(values));
        } catch (PersistenceException ex) {
            throw new SQLException(ex.getMessage(), ex);
        }
    }

    /**
     * Ejecuta la sentencia en la sesión dada; el commit queda a cargo de quien llama
     *
     * @return número de registros afectados
     * @throws SQLException si la sentencia falla
     */
    protected Integer executeDml(final SqlSession session, final String name, final Class<?> type, final Object... values)
            throws SQLException {
        getLogger().trace("Ejecutando %s de %s", name, type.getName());
        return execute(session, name, values);
    }

    protected Integer executeDml(final String name, final Class<?> type, final Object... values) throws SQLException {
        getLogger().trace("Ejecutando %s de %s", name, type.getName());
        return executeDml(name, values);
    }

    /**
     * Ejecuta la sentencia en una sesión propia y hace commit
     *
     * @return número de registros afectados
     * @throws SQLException si la sentencia falla
     */
    protected Integer executeDml(final String name, final Object... values) throws SQLException {
        try (SqlSession session = getSqlSessionFactory().openSession()) {
            final Integer n = execute(session, name, values);
            session.commit();
            return n;
        }
    }
}
