/*
 * Runs PersonaDao against an in-memory H2 database wired to MyBatis by hand. A Configuration over
 * a pooled data source registers PersonaMapper, whose annotated statements use three type handlers
 * for the activo, nivel and color columns. Before every test the table is dropped and reseeded
 * with two rows. Each test works through the DAO and checks the result with the sql helper over a
 * plain JDBC connection, covering ranged and full selects, insert, update, delete, a caller-owned
 * session that commits late, and an insert that breaks the primary key.
 */
package net.zalralix.util.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import net.zalralix.util.bean.CoreBean;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Result;
import org.apache.ibatis.annotations.Results;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;
import org.apache.ibatis.datasource.pooled.PooledDataSource;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.apache.ibatis.type.JdbcType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DaoTest {

    enum Nivel { BAJO, ALTO }

    enum Color { ROJO, AZUL }

    public static class NivelHandler extends TypeFromIntegerHandler<Nivel> {
        @Override
        protected Nivel eval(final Integer v) {
            // Maps the stored ordinal back by array position, so 1 gives ALTO and 0 gives BAJO; a
            // value outside 0..1 throws ArrayIndexOutOfBoundsException.
            return Nivel.values()[v];
        }

        @Override
        public void setNonNullParameter(final PreparedStatement ps, final int i, final Nivel parameter, final JdbcType jdbcType) throws SQLException {
            ps.setInt(i, parameter.ordinal());
        }
    }

    public static class ColorHandler extends TypeFromStringHandler<Color> {
        @Override
        protected Color eval(final String v) {
            // valueOf needs the exact constant name, as setNonNullParameter below writes it;
            // 'AZUL' gives AZUL, and any other text throws IllegalArgumentException.
            return Color.valueOf(v);
        }

        @Override
        public void setNonNullParameter(final PreparedStatement ps, final int i, final Color parameter, final JdbcType jdbcType) throws SQLException {
            ps.setString(i, parameter.name());
        }
    }

    public static class Persona extends CoreBean {
        private static final long serialVersionUID = 1L;
        String nombre;
        Boolean activo;
        Nivel nivel;
        Color color;

        public Persona() {
            super();
        }

        Persona(final int id, final String nombre, final boolean activo, final Nivel nivel, final Color color) {
            super(id);
            this.nombre = nombre;
            this.activo = activo;
            this.nivel = nivel;
            this.color = color;
        }
    }

    public interface PersonaMapper {
        String COLUMNS = "SELECT id, nombre, activo, nivel, color FROM persona";

        /**
         * The range is added only when the statement gets a parameter. With none, _parameter is
         * null and all rows return. Two values must arrive as param1 and param2, the keys
         * DaoGeneric.parameter puts in its map for two or more values, so selectAll(2, 5) reads
         * ids 2 through 5.
         */
        @Select("<script>" + COLUMNS + "<if test='_parameter != null'> WHERE id BETWEEN #{param1} AND #{param2}</if> ORDER BY id</script>")
        @Results(id = "persona", value = {
            @Result(column = "activo", property = "activo", typeHandler = YesNoBooleanTypeHandler.class),
            @Result(column = "nivel", property = "nivel", typeHandler = NivelHandler.class),
            @Result(column = "color", property = "color", typeHandler = ColorHandler.class)})
        List<Persona> selectAll();

        /**
         * Reuses the persona result map by its id so the three type handlers apply here too.
         */
        @Select(COLUMNS + " WHERE id = #{id}")
        @org.apache.ibatis.annotations.ResultMap("persona")
        Persona selectBy();

        @Insert("INSERT INTO persona VALUES (#{id}, #{nombre}, #{activo, typeHandler=net.zalralix.util.dao.YesNoBooleanTypeHandler},"
                + " #{nivel, typeHandler=net.zalralix.util.dao.DaoTest$NivelHandler}, #{color, typeHandler=net.zalralix.util.dao.DaoTest$ColorHandler})")
        int insert();

        @Update("UPDATE persona SET nombre = #{nombre}, activo = #{activo, typeHandler=net.zalralix.util.dao.YesNoBooleanTypeHandler} WHERE id = #{id}")
        int update();

        @Delete("DELETE FROM persona WHERE id = #{id}")
        int delete();
    }

    /**
     * getSqlSessionFactory returns whatever createFactory stored in the static field, so DAO calls
     * only work after that setup has run.
     */
    static class PersonaDao extends DaoBase<Persona, PersonaMapper> {
        @Override
        protected Class<Persona> getClassType() {
            return Persona.class;
        }

        @Override
        protected Logger getLogger() {
            return LogManager.getFormatterLogger(PersonaDao.class);
        }

        @Override
        protected Class<PersonaMapper> getMapperClass() {
            return PersonaMapper.class;
        }

        @Override
        protected SqlSessionFactory getSqlSessionFactory() {
            return factory;
        }
    }

    private static PooledDataSource dataSource;
    private static SqlSessionFactory factory;
    private final PersonaDao dao = new PersonaDao();

    @BeforeAll
    static void createFactory() {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive when its last connection closes, so
        // the table survives between statements.
        dataSource = new PooledDataSource("org.h2.Driver", "jdbc:h2:mem:dao;DB_CLOSE_DELAY=-1", "sa", "");
        final Configuration configuration = new Configuration(new Environment("test", new JdbcTransactionFactory(), dataSource));
        configuration.addMapper(PersonaMapper.class);
        factory = new SqlSessionFactoryBuilder().build(configuration);
    }

    @BeforeEach
    void createTable() throws SQLException {
        // Dropping first gives every test the same two rows, ids 1 and 2, whatever an earlier test
        // inserted or deleted.
        sql("DROP TABLE IF EXISTS persona");
        sql("CREATE TABLE persona (id INT PRIMARY KEY, nombre VARCHAR(40), activo CHAR(1), nivel INT, color VARCHAR(10))");
        sql("INSERT INTO persona VALUES (1, 'Ana', 'S', 1, 'AZUL'), (2, 'Luis', 'N', 0, 'ROJO')");
    }

    /**
     * Runs one statement on its own pooled connection, outside any MyBatis session, and returns
     * the first column of the first row, or null when there is no result set or no row.
     */
    private static String sql(final String sql) throws SQLException {
        try (Connection connection = dataSource.getConnection(); Statement statement = connection.createStatement()) {
            if (!statement.execute(sql)) {
                return null;
            }
            final ResultSet rs = statement.getResultSet();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    @Test
    void daoSelectsInsertsUpdatesAndDeletes() throws SQLException {
        // Without arguments both seeded rows come back; with 2 and 5 only Luis, id 2, falls in the
        // range.
        assertEquals(2, dao.selectAll().size());
        final List<Persona> between = dao.selectAll(2, 5);
        assertEquals(1, between.size());
        assertEquals("Luis", between.get(0).nombre);

        assertTrue(dao.insert(new Persona(3, "Eva", true, Nivel.ALTO, Color.ROJO)));
        assertEquals("Eva", sql("SELECT nombre FROM persona WHERE id = 3"));

        final Persona byValue = dao.selectBy(3);
        assertEquals("Eva", byValue.nombre);
        assertEquals("Luis", dao.selectBy(new Persona(2, null, false, null, null)).nombre);

        byValue.nombre = "Eva Maria";
        assertTrue(dao.update(byValue));
        assertEquals("Eva Maria", sql("SELECT nombre FROM persona WHERE id = 3"));

        assertTrue(dao.delete(3));
        assertEquals("2", sql("SELECT COUNT(*) FROM persona"));
        // The second delete finds no row to remove, so the DAO is expected to answer false instead
        // of throwing.
        assertFalse(dao.delete(3));
    }

    @Test
    void sharedSessionIsSeenOnlyAfterCommit() {
        // The inserts run in a session the test owns, and the DAO leaves the commit to the caller.
        // selectBy opens its own session and is expected not to see row 4. After the commit, the
        // two seeded rows plus two new ones give 4.
        try (SqlSession session = factory.openSession()) {
            assertTrue(dao.insert(session, new Persona(4, "Sol", true, Nivel.BAJO, Color.ROJO)));
            assertTrue(dao.insert(session, new Persona(5, "Mar", true, Nivel.BAJO, Color.ROJO)));
            assertNull(dao.selectBy(4));
            session.commit();
        }
        assertEquals(4, dao.selectAll().size());
    }

    @Test
    void insertBreakingTheKeyAnswersFalse() {
        // Id 1 already exists, so the insert fails on the primary key; the DAO is expected to turn
        // that failure into false and leave Ana's row unchanged.
        assertFalse(dao.insert(new Persona(1, "Otra", true, Nivel.BAJO, Color.ROJO)));
        assertEquals("Ana", dao.selectBy(1).nombre);
    }

    @Test
    void typeHandlersMapColumns() throws SQLException {
        // Seeded 'S'/'N', 1/0 and color names must come back as true/false, ALTO/BAJO and Color
        // constants, and writing false or true must store 'N' or 'S'.
        final Persona ana = dao.selectBy(1);
        assertTrue(ana.activo);
        assertEquals(Nivel.ALTO, ana.nivel);
        assertEquals(Color.AZUL, ana.color);
        final Persona luis = dao.selectBy(2);
        assertFalse(luis.activo);
        assertEquals(Nivel.BAJO, luis.nivel);
        assertEquals(Color.ROJO, luis.color);

        dao.insert(new Persona(6, "Rio", false, Nivel.ALTO, Color.AZUL));
        assertEquals("N", sql("SELECT activo FROM persona WHERE id = 6"));
        luis.activo = true;
        dao.update(luis);
        assertEquals("S", sql("SELECT activo FROM persona WHERE id = 2"));
    }
}
