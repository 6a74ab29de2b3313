/*
 * Starts a JDK HttpServer hosting a Jersey application under /api. Its Backend resource keeps
 * beans in STORED, and its Front resource's proxy calls Backend over HTTP on the same server.
 * Tests reach Front with a plain JAX-RS client and Backend through BackendProxy and JsonProxy,
 * checking reads by path and query, saves, updates, deletes, form posts and how error statuses
 * surface. The static host is set by startServer, so every proxy must be built after it.
 */
package net.zalralix.util.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import net.zalralix.util.bean.CoreBean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Un servicio REST publicado con {@link ApplicationConfig} cuyo proxy llama a un backend en el mismo servidor
 */
class RestTest {

    /**
     * A concurrent map is used because backend methods run on the server's pool threads while the
     * test thread reads the stored beans.
     */
    private static final Map<Integer, CoreBean> STORED = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static String host;

    public static class Aplicacion extends ApplicationConfig {
        @Override
        protected String getServicesPaths() {
            // Hands ApplicationConfig this test's package as the services path, the package where
            // the nested Backend and Front resources live.
            return RestTest.class.getPackage().getName();
        }
    }

    @Path("backend")
    @Produces(MediaType.APPLICATION_JSON)
    public static class Backend {
        @GET
        @Path("{id}")
        public CoreBean get(@PathParam("id") final int id) {
            // Id 404 gives proxyErrors a backend answer of 404, which is expected to reach the
            // caller as a WebApplicationException with that status.
            if (id == 404) {
                throw new WebApplicationException(Response.Status.NOT_FOUND);
            }
            return new CoreBean(id);
        }

        @GET
        @Path("buscar")
        public CoreBean find(@QueryParam("id") final int id) {
            return new CoreBean(id);
        }

        @GET
        @Path("lista")
        public List<CoreBean> list() {
            return Arrays.asList(new CoreBean(1), new CoreBean(2));
        }

        @GET
        @Path("roto")
        public List<CoreBean> broken() {
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
        }

        @POST
        @Consumes(MediaType.APPLICATION_JSON)
        public int insert(final CoreBean bean) {
            STORED.put(bean.getId(), bean);
            // Adding 1000 makes the answer differ from the id sent, so a test can tell it came
            // from here: id 8 answers 1008 and id 30 answers 1030.
            return bean.getId() + 1000;
        }

        @POST
        @Path("formulario")
        @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
        public String form(@FormParam("nombre") final List<String> nombre) {
            return "hola " + String.join(" y ", nombre);
        }

        @PUT
        public Response update(final CoreBean bean) {
            STORED.put(bean.getId(), bean);
            return Response.ok().build();
        }

        @DELETE
        @Path("{id}")
        public Response delete(@PathParam("id") final int id) {
            STORED.remove(id);
            return Response.ok().build();
        }
    }

    static class BackendProxy extends ProxyBase {
        BackendProxy() {
            // Reads the static host at construction, so it holds null if built before startServer.
            super(host, "/api");
        }

        @Override
        protected Logger getLogger() {
            return LogManager.getFormatterLogger(BackendProxy.class);
        }

        @Override
        protected String getRootPath() {
            return "backend";
        }

        @Override
        protected ClientRequestFilter getFilter() {
            return null;
        }
    }

    @Path("front")
    public static class Front extends ServiceRestBase<CoreBean> {
        @Override
        protected Class<CoreBean> getClassType() {
            return CoreBean.class;
        }

        @Override
        protected ProxyBase getProxy() {
            return new BackendProxy();
        }

        @Override
        protected Logger getLogger() {
            return LogManager.getFormatterLogger(Front.class);
        }
    }

    static class JsonProxy extends Rest2JsonProxy {
        JsonProxy() {
            super(host + "/api");
        }

        @Override
        protected Logger getLogger() {
            return LogManager.getFormatterLogger(JsonProxy.class);
        }

        @Override
        protected String getRootPath() {
            return "backend";
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pool is needed because a front request waits on its own backend call to the same
        // server. With the default executor both requests would share the single dispatcher
        // thread, and the nested call could not be served.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/api", ContainerFactory.createContainer(HttpHandler.class, ResourceConfig.forApplication(new Aplicacion())));
        server.start();
        host = "http://localhost:" + server.getAddress().getPort();
    }

    @AfterAll
    static void stopServer() {
        server.stop(0);
    }

    @Test
    void serviceGetsByIdAndSavesThroughTheProxy() {
        final Client client = ClientBuilder.newClient();
        try {
            // GET front/3 is expected to reach backend/3 through BackendProxy and return {"id":3}.
            // The POST is expected to be forwarded to Backend.insert, so both its answer of 1008
            // and the stored bean must come back.
            assertEquals("{\"id\":3}", client.target(host + "/api/front/3").request(MediaType.APPLICATION_JSON).get(String.class));
            final Response saved = client.target(host + "/api/front").request().post(Entity.json("{\"id\":8}"));
            assertEquals(200, saved.getStatus());
            assertEquals("1008", saved.readEntity(String.class));
            assertEquals(8, STORED.get(8).getId());
        } finally {
            client.close();
        }
    }

    @Test
    void proxyUpdatesAndDeletes() {
        try (BackendProxy proxy = new BackendProxy()) {
            assertTrue(proxy.update(new CoreBean(20)));
            assertTrue(STORED.containsKey(20));
            assertTrue(proxy.delete(20));
            assertFalse(STORED.containsKey(20));
        }
    }

    @Test
    void proxyGetsByQueryParamsLeavingTheCallersMap() {
        // singletonMap is immutable, so any write to it by the proxy would throw and fail the
        // test.
        final Map<String, String> params = Collections.singletonMap("id", "7");
        try (BackendProxy proxy = new BackendProxy()) {
            assertEquals(7, proxy.get(CoreBean.class, "buscar", params).getId());
        }
    }

    @Test
    void proxyErrors() {
        try (BackendProxy proxy = new BackendProxy()) {
            // Nine ids are expected to be refused with status 403.
            final WebApplicationException tooMany = assertThrows(WebApplicationException.class,
                    () -> proxy.selectBy(CoreBean.class, "1", "2", "3", "4", "5", "6", "7", "8", "9"));
            assertEquals(403, tooMany.getResponse().getStatus());
            final WebApplicationException missing = assertThrows(WebApplicationException.class, () -> proxy.selectBy(CoreBean.class, "404"));
            assertEquals(404, missing.getResponse().getStatus());
            assertEquals(2, proxy.getAsList(CoreBean.class, "/backend/lista").size());
            // The backend answers 500 for roto, and getAsList is expected to return an empty list
            // rather than throw.
            assertTrue(proxy.getAsList(CoreBean.class, "/backend/roto").isEmpty());
        }
    }

    @Test
    void parametersArePostedAsFormFields() {
        final Parameters<String, String> parameters = new Parameters<>();
        // putSingle and then add leave two values under nombre, which are posted as two form
        // fields; getFirst on a key never set gives null.
        parameters.putSingle("nombre", "ana");
        parameters.add("nombre", "eva");
        assertNull(parameters.getFirst("apellido"));
        try (BackendProxy proxy = new BackendProxy()) {
            assertEquals("hola ana y eva", proxy.post(String.class, "formulario", parameters));
        }
    }

    @Test
    void jsonProxyGetsAndPosts() {
        // JsonProxy takes its base as one string that already includes /api, and its paths start
        // with /backend, unlike BackendProxy's separate host and context path.
        try (JsonProxy proxy = new JsonProxy()) {
            assertEquals(5, proxy.get(CoreBean.class, "/backend/5").getId());
            assertEquals("1030", proxy.post(String.class, "", new CoreBean(30)));
        }
    }
}
