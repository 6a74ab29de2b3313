package net.zalralix.util.dao;

import java.util.List;

import org.apache.ibatis.session.SqlSession;

/**
 * Interfaz de acciones del dao para consultar,
 * insertar, actualizar o borrar del tipo dado
 *
 * @param <T> Tipo con el que trabaja el Dao
 */
public interface Dao<T> {

    /**
     * Consulta todos los registros según los parametros
     *
     * @param parameters Parámetros enviados al motor de base de datos
     * @return {@link List}
     */
    List<T> selectAll(Object... parameters);

    /**
     * Realiza una consulta para
     * obtener un registro de acuerdo
     * a los parámetros enviados
     *
     * @param parameters parámtros del sql
     * @return {@link T} primer registro que encuentre
     */
    T selectBy(Object... parameters);

    /**
     * Realiza una consulta para
     * obtener un registro de acuerdo
     * a los parámetros enviados
     *
     * @param obj instancia de la clase
     * @return {@link T} primer registro que encuentre
     */
    T selectBy(T obj);

    /**
     * Insertar los datos del objeto
     *
     * @param session {@link SqlSession}
     * @param obj instancia de la clase
     * @return <b>true</b> sí se insertó correctamente y <b>false</b> en caso contrario
     */
    boolean insert(SqlSession session, T obj);

    /**
     * Insertar los datos del objeto
     *
     * @param obj instancia de la clase
     * @return <b>true</b> sí se insertó correctamente y <b>false</b> en caso contrario
     */
    boolean insert(T obj);

    /**
     * Actualizar los valores del registro
     *
     * @param session {@link SqlSession}
     * @param obj     El objeto con los datos para actualizar
     *
     * @return <b>true</b> sí se actualizó correctamente y <b>false</b> en caso contrario
     */
    boolean update(SqlSession session, T obj);

    /**
     * Actualizar los valores del registro
     *
     * @param obj El objeto con los datos para actualizar
     *
     * @return <b>true</b> sí se actualizó correctamente y <b>false</b> en caso contrario
     */
    boolean update(T obj);

    /**
     * Borrar el registro especificado
     * según los valores de {@code pkValues}
     *
     * @param session  {@link SqlSession}
     * @param pkValues los valores de las propeidades
     * @return <b>true</b> sí se borró correctamente y <b>false</b> en caso contrario
     */
    boolean delete(SqlSession session, final Object... pkValues);

    /**
     * Borrar el registro especificado
     * según los valores de {@code pkValues}
     *
     * @param pkValues los valores de las propeidades
     * @return <b>true</b> sí se borró correctamente y <b>false</b> en caso contrario
     */
    boolean delete(final Object... pkValues);
}
