/*
 * Runs PropertiesServlet, BaseServlet and RequestFilter end to end on an embedded Jetty server
 * bound to a loopback ephemeral port, and sends real HTTP GETs to it. The server is started once
 * for all tests and stopped after them. Before each test, both properties files are rewritten to
 * the same two keys, so each test can inspect the file without depending on earlier edits. The
 * /index.jsp stub prints "index", so a body of "index" shows the request ended there.
 */
package net.zalralix.util.servlets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.zalralix.util.Cifrado;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServletsTest {

    private static final File PROPERTIES = new File("target/aplicacionPrueba/WEB-INF/classes/prueba.properties");
    private static final File OTHER_APPLICATION = new File("target/otraAplicacion/WEB-INF/classes/prueba.properties");
    /**
     * Written on the server's request thread and read on the test thread, hence the
     * AtomicReference.
     */
    private static final AtomicReference<Object> AFTER_CHAIN = new AtomicReference<>();
    private static Server server;
    private static String base;

    /**
     * Points PropertiesServlet at prueba.properties in aplicacionPrueba, the names that make up
     * the PROPERTIES path the tests read back.
     */
    static class Propiedades extends PropertiesServlet {
        @Override
        protected String getPropertiesFileName() {
            return "prueba.properties";
        }

        @Override
        protected String getApplicationName() {
            return "aplicacionPrueba";
        }

        @Override
        protected Logger getLogger() {
            return LogManager.getFormatterLogger(Propiedades.class);
        }
    }

    /**
     * Joins the results of BaseServlet's parameter helpers and RequestFilter's accessors with '|',
     * so one response string checks them all.
     */
    static class Parametros extends BaseServlet {
        @Override
        protected Logger getLogger() {
            return LogManager.getFormatterLogger(Parametros.class);
        }

        @Override
        protected void processRequest(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
            // Set during this same request, so RequestFilter.getSessionAttribute below must see
            // "ana".
            request.getSession().setAttribute("usuario", "ana");
            final List<String> marcados = new ArrayList<>();
            // With chk=a&chk=b, setValue adds "A" and "B" to marcados, which prints as [A, B];
            // with no chk, the list stays empty.
            new CheckboxChecked<String>(getParameterValues(request, "chk"), marcados) {
                @Override
                protected void setValue(final String value) {
                    lst.add(value.toUpperCase());
                }
            }.run();
            // The == compares identity, so true means RequestFilter hands back the very request
            // this servlet received.
            response.getWriter().print(getIntParameter(request, "n") + "|" + getParameterHashed(request, "clave") + "|" + marcados
                    + "|" + (RequestFilter.getRequest() == request) + "|" + RequestFilter.getSessionAttribute("usuario"));
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the OS choose a free port; the real port is read from the connector once the
        // server has started.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.addServlet(new ServletHolder(new Propiedades()), "/propiedades");
        context.addServlet(new ServletHolder(new Parametros()), "/parametros");
        context.addServlet(new ServletHolder(new HttpServlet() {
            @Override
            protected void service(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
                response.getWriter().print("index");
            }
        }), "/index.jsp");
        // Added before RequestFilter on the same mapping, so it wraps it. After the chain returns,
        // RequestFilter has finished, and whatever getRequest then yields is stored; the test
        // expects null.
        final Filter afterChain = (request, response, chain) -> {
            chain.doFilter(request, response);
            AFTER_CHAIN.set(RequestFilter.getRequest());
        };
        context.addFilter(new FilterHolder(afterChain), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addFilter(RequestFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        server.start();
        base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop();
    }

    @BeforeEach
    void writeProperties() throws IOException {
        PROPERTIES.getParentFile().mkdirs();
        OTHER_APPLICATION.getParentFile().mkdirs();
        // Both files get identical content, so leftovers from a previous test never carry over.
        for (File file : new File[] {PROPERTIES, OTHER_APPLICATION}) {
            Files.write(file.toPath(), "clave=viejo\notra=igual\n".getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /**
     * Reads the whole body and decodes it as UTF-8; read returns -1 at end of stream, which ends
     * the loop. An HTTP error status surfaces as an IOException from openStream.
     */
    private static String get(final String path) throws IOException {
        try (InputStream in = new URL(base + path).openStream()) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * ISO-8859-1 matches how writeProperties encodes the file and what Properties uses for its
     * stream format.
     */
    private static Properties properties() throws IOException {
        final Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(PROPERTIES.toPath(), StandardCharsets.ISO_8859_1)) {
            props.load(reader);
        }
        return props;
    }

    @Test
    void saveRewritesThePropertyAndForwardsToIndex() throws IOException {
        // The "index" body shows the servlet passed the request on to the /index.jsp stub after
        // saving.
        assertEquals("index", get("/propiedades?action=save&label=clave&txtValueChanged=nuevo"));
        final Properties saved = properties();
        assertEquals("nuevo", saved.getProperty("clave"));
        assertEquals("igual", saved.getProperty("otra"));
    }

    @Test
    void saveWithoutLabelLeavesTheFile() throws IOException {
        // Compares raw bytes, so even a rewrite with identical values would count as a change.
        final byte[] before = Files.readAllBytes(PROPERTIES.toPath());
        assertEquals("index", get("/propiedades?action=save&txtValueChanged=nuevo"));
        assertArrayEquals(before, Files.readAllBytes(PROPERTIES.toPath()));
    }

    @Test
    void loggerActionSetsTheRootLevel() throws IOException {
        // The previous level is restored in finally, so later tests keep their logging even if the
        // assertion fails.
        final Level before = LogManager.getRootLogger().getLevel();
        try {
            get("/propiedades?action=logger&cboLogger=DEBUG");
            assertEquals(Level.DEBUG, LogManager.getRootLogger().getLevel());
        } finally {
            Configurator.setRootLevel(before);
        }
    }

    @Test
    void baseServletReadsParametersAndRequestFilterHandsOnTheRequest() throws IOException {
        // Computed through the same Cifrado call, so the expected string matches whatever hash the
        // servlet produces.
        final String hash = Cifrado.getInstance().hash("secreto");
        assertEquals("7|" + hash + "|[A, B]|true|ana", get("/parametros?n=7&clave=secreto&chk=a&chk=b"));
        // Checked after a full request: by the time the outer filter resumed, RequestFilter no
        // longer returned the request.
        assertNull(AFTER_CHAIN.get());
        // Present but empty parameters: n="" yields -1, clave="" yields an empty string, and no
        // chk yields [].
        assertEquals("-1||[]|true|ana", get("/parametros?n=&clave="));
        // An absent n yields Integer.MIN_VALUE, unlike the -1 for an empty one; an absent clave
        // still yields an empty string.
        assertEquals(Integer.MIN_VALUE + "||[]|true|ana", get("/parametros"));
    }
}
