/*
 * Serves src/test/resources/webapp with embedded Jetty and JSP support and fetches tags.jsp once
 * before any test. Each rendered line with an id attribute is indexed by that id. Every test then
 * compares one tag's exact HTML, so a change in spacing or attribute order makes it fail.
 */
package net.zalralix.util.jstl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.listener.ContainerInitializer;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Una página JSP servida por Jetty usa las etiquetas por el uri de zalralix.tld
 */
class TagsTest {

    private static final Map<String, String> TAGS = new HashMap<>();

    @BeforeAll
    static void renderPage() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from the connector after
        // start.
        final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
        final WebAppContext webapp = new WebAppContext("src/test/resources/webapp", "/");
        // Makes Jetty scan the compiled classes directory for tag library descriptors, where the
        // page's uri has to be found for the tags to resolve.
        webapp.setAttribute(WebInfConfiguration.CONTAINER_JAR_PATTERN, ".*/target/classes/");
        webapp.addEventListener(ContainerInitializer.asContextListener(new JettyJasperInitializer()));
        server.setHandler(webapp);
        server.start();
        try {
            final int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
            // The value is percent-encoded markup; the expectation at the libre tag shows it must
            // come out HTML-escaped.
            final String texto = "%3Cb%3E%22uno%22%26";
            try (InputStream in = new URL("http://localhost:" + port + "/tags.jsp?texto=" + texto).openStream()) {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                // Reads until read returns -1 at the end of the stream.
                for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
                for (String line : new String(out.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                    // Keys each line by the text between ` id="` and the next quote, 5 being the
                    // length of that prefix. Lines without it are ignored, and a repeated id keeps
                    // the last line.
                    final int id = line.indexOf(" id=\"");
                    if (id > 0) {
                        TAGS.put(line.substring(id + 5, line.indexOf('"', id + 5)), line.trim());
                    }
                }
            }
        } finally {
            // Stopping in finally frees the server even when the fetch fails; TAGS is filled once
            // here and only read by the tests.
            server.stop();
        }
    }

    @Test
    void pageUsesBothTagsThroughTheUri() {
        assertEquals("<input   type=\"text\" id=\"clave\" name=\"clave\" value=\"Todos\" />", TAGS.get("clave"));
        assertEquals("<select  id=\"sinDefecto\"><option value=\"1\">Uno</option><option value=\"2\">Dos</option></select>",
                TAGS.get("sinDefecto"));
    }

    @Test
    void inputKeepsAndEscapesAValueThatIsNotABundleKey() {
        // A value that is not a bundle key is expected to be kept as given and escaped, not
        // replaced by bundle text.
        assertEquals("<input   type=\"hidden\" id=\"libre\" value=\"&lt;b&gt;&quot;uno&quot;&amp;\" />", TAGS.get("libre"));
    }

    @Test
    void selectMarksTheValueAndWritesStyleAndDynamicAttributes() {
        assertEquals("<select  id=\"todos\" name=\"todos\" style=\"width:5em\" data-rol=\"filtro\">"
                + "<option value=\"\">Todos</option><option value=\"1\">Uno</option><option value=\"2\" selected >Dos</option></select>",
                TAGS.get("todos"));
    }

    @Test
    void selectAddsTheDefaultOptionOnlyWhereItFits() {
        assertEquals("<select  id=\"seleccione\"><option value=\"\">Seleccione</option>"
                + "<option value=\"1\">Uno</option><option value=\"2\">Dos</option></select>", TAGS.get("seleccione"));
        assertEquals("<select  id=\"conVacio\"><option value=\"\"></option><option value=\"1\">Uno</option></select>",
                TAGS.get("conVacio"));
        assertEquals("<select  id=\"uno\"><option value=\"1\">Uno</option></select>", TAGS.get("uno"));
    }
}
