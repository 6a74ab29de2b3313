package net.zalralix.util.services;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * @param <T> Tipo POJO relacionado con el Proxy
 */
public abstract class ServiceRestBase<T> {
    /** String que contiene el host del servicio en servidor root */
    private static String SERVER = null;

    /**
     * Obtiene el tipo manejado por la implementación
     * @return El <code>Class&lt;T&gt;<code> del objeto
     */
    protected abstract Class<T> getClassType();

    /**
     * Debe devolver el ProxyBase a utilizar en la implementación
     * @return El ProxyBase REST
     */
    protected abstract ProxyBase getProxy();

    /**
     * Devuelve el logger para la clase.
     * @return logger
     */
    protected abstract Logger getLogger();

    /**
     * Permite obtener el servicio de host
     * @return
     */
    protected static synchronized String getServerHost() {
        // The host is read once and cached in a static field shared by all subclasses, and an
        // empty value is read again on the next call. Synchronization keeps concurrent first calls
        // from racing on the cache.
        if (SERVER == null || SERVER.isEmpty()) {
            try {
                final ResourceBundle bundle = ResourceBundle.getBundle("zalralix");
                SERVER = bundle.getString("server.services");
            } catch (final NullPointerException | MissingResourceException | ClassCastException e) {
                final Logger logger = LogManager.getFormatterLogger(ServiceRestBase.class);
                logger.error(e);
                // The fallback is cached as well, so a missing bundle or key is not retried.
                SERVER = "http://localhost:8080";
            }
        }
        return SERVER;
    }
    /**
     * Determina si un String es numérico
     * @param value El valor a probar
     * @return Si se obtiene un número devuelve el valor, sino -1
     */
    protected Integer isInteger(final String value)
    {
        // A non-numeric or null value gives -1, which cannot be told apart from a real "-1".
        Integer id;
        try {
            id = Integer.parseInt(value);
        } catch (final NumberFormatException e) {
            getLogger().error(e.getMessage());
            id = -1;
        }
        return id;
    }

    /**
     * Realiza la búsqueda por Id
     *
     * @param id
     * @return
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @Path("{id}")
    public T getById(@PathParam("id") String id) {
        // Try-with-resources closes the proxy after each request, so getProxy must not hand out an
        // instance that is used again later.
        try (ProxyBase proxy = getProxy()) {
            return proxy.selectBy(getClassType(), id);
        }
    }

    /**
     * Guarda un objeto
     * @param obj
     * @return
     */
    @POST
    public Response save(T obj) {
        // Always answers 200 with the insert result; exceptions from insert are not mapped to a
        // status here.
        try (ProxyBase proxy = getProxy()) {
            return Response.ok(proxy.insert(obj)).build();
        }
    }
}
