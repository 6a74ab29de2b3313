package net.zalralix.util.services;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.ClientRequestFilter;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.ResponseProcessingException;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.Logger;

/**
 * Clase base de proxy para REST genérico
 *
 */
public abstract class Rest2ServicesBaseProxy implements AutoCloseable {
    /**
     * The client is built once per proxy and shared by every call until close; baseUri is fixed at
     * construction.
     */
    final protected Client client;
    final protected String baseUri;

	protected abstract Logger getLogger();
    /**
     * The root path is appended after baseUri by every call except the direct-path overloads of
     * get and getAsList.
     */
    protected abstract String getRootPath();
    /**
     * May return null. The filter is registered only on query-parameter targets, and this method
     * is called twice per such target.
     */
    protected abstract ClientRequestFilter getFilter();

    /**
     * Constructor
     * @param server
     * @param uri
     */
    protected Rest2ServicesBaseProxy(final String server, final String uri) {
        final StringBuilder urlServidor = new StringBuilder(server);
		urlServidor.append(uri);
		baseUri = urlServidor.toString();
        // The Jackson provider is registered so JSON bodies map to and from the DTO classes.
        client = ClientBuilder.newBuilder()
                .register(JacksonJaxbJsonProvider.class)
                .build();
    }

    /**
     * Atrapa excepciones lanzadas durante los llamados a servicios
     * @param target
     * @param e Excepción ocurrida
     */
    private void catchException(WebTarget target, Exception e) {
        final StringBuilder sb = new StringBuilder("Error en llamado a servicio ");
        try {
            // A URI that cannot become a URL only makes the message generic; the original
            // exception is still logged below.
            sb.append(target.getUri().toURL().toString());
        } catch (final MalformedURLException ex) {
            getLogger().warn("Error formando URL de servicio REST.", ex);
            sb.append("REST.");
        }
        getLogger().error(sb.toString(), e);
    }

    /**
     * Construye el GenericType de una lista del tipo indicado
     * @param clazz La clase de los elementos de la lista
     * @return El GenericType de la lista
     */
    private <T> GenericType<List<T>> getListType(final Class<T> clazz) {
        // Type erasure drops T at runtime, so the element class is wrapped in an explicit
        // List<clazz> type. Without it the reader could not build elements of clazz.
        final ParameterizedType genericType = new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[] {clazz};
            }
            @Override
            public Type getRawType() {
                return List.class;
            }
            @Override
            public Type getOwnerType() {
                return List.class;
            }
        };
        return new GenericType<List<T>>(genericType) {};
    }

    /**
     * Obtiene información como argumentos tipo QueryParam
     * @param path Ruta hacia ila operación
     * @param params Mapa con los parámetros con el atributo como key
     * @return El WebTarget con los parámetros agregados
     */
    private WebTarget getResourceAsQueryParam(final String path, final Map<String, String> params)
    {
        WebTarget target = client.target(baseUri).path(getRootPath());
        if(params != null)
        {
            for(Map.Entry<String, String> pair : params.entrySet())
            {
                // Entries with an empty value are left out of the query; a null value throws
                // NullPointerException here.
                if(!pair.getValue().isEmpty())
                {
                    target = target.queryParam(pair.getKey(), pair.getValue());
                }
            }
        }
        // The operation path goes after the root path, and query parameters set earlier stay in
        // the query. For example, root "items", path "search" and params {q="x", f=""} give
        // baseUri/items/search?q=x.
        target = target.path(path);
        if(getFilter() != null)
        {
            target.register(getFilter());
        }
        else
        {
            getLogger().debug("Using QueryParams: %s", target.toString());
        }
        return target;
    }

    /**
     * Obtiene información como argumentos tipo PathParam
     * @param params
     * @return
     * @throws NullPointerException
     */
    private WebTarget getResourceAsPathParam(final String... params) throws NullPointerException {
        WebTarget target = client.target(baseUri).path(getRootPath());
        if (params != null) {
            final StringBuilder paths = new StringBuilder();
            for (String param : params) {
                // Each parameter becomes one path segment, so ("7","det") gives root/7/det. A null
                // array leaves only the root path, a null element adds the segment "null", and a
                // '/' inside a value splits it into more segments.
                paths.append('/').append(param);
            }
            target = target.path(paths.toString());
        }
        getLogger().debug("Usando PathParams: %s", target.toString());
        return target;
    }

	/**
	 * Método para obtener un listado de objetos de un tipo.
	 * Utiliza PathParam para pasar parámetros.
	 * @param <T> El tipo enviado
	 * @param clazz La clase del tipo enviado
	 * @param params Los parámetros a enviar en la llamada
	 * @return La lista con el tipo especificado
	 */
	protected <T> List<T> getAsList(final Class<T> clazz, final String... params) {
		// With a single String argument the compiler picks the (Class, String) overload, which
		// skips the root path. This one runs only for zero, two or more parameters, or an explicit
		// array.
		GenericType<List<T>> type = getListType(clazz);
		final WebTarget resource = getResourceAsPathParam(params);
		List<T> lista;
        try {
			lista = resource.request(MediaType.APPLICATION_JSON,
					MediaType.APPLICATION_XML).get(type);
        } catch (Exception e) {
            catchException(resource, e);
			lista = new ArrayList<>();
        }
		return lista;
    }

    /**
	 * Método para obtener un listado de objetos de un tipo.
	 * Utiliza QueryParam para pasar parámetros.
	 * @param <T> Tipo de retorno
	 * @param clazz La clase del tipo esperado
	 * @param path Dirección al método
	 * @param params Lista de parámetros a pasar en el llamado
	 * @return La lista con el tipo especificado
	 */
    protected <T> List<T> getAsList(final Class<T> clazz, final String path, final Map<String, String> params) {
		GenericType<List<T>> type = getListType(clazz);
		final WebTarget target = getResourceAsQueryParam(path, params);
		List<T> lista;
		try {
			lista = target.request(MediaType.APPLICATION_JSON,
					MediaType.APPLICATION_XML).get(type);
		} catch (Exception e) {
            catchException(target, e);
			lista = new ArrayList<>();
        }
		return lista;
	}

    /**
     * Método para obtener un listado de objetos de un tipo.
     * Realiza un llamado directo a una dirección del servicio.
     * @param <T> Tipo de retorno
     * @param clazz La clase del tipo esperado
     * @param path Dirección al método
     * @return La lista con el tipo especificado
     */
    protected <T> List<T> getAsList(final Class<T> clazz, final String path) {
        final GenericType<List<T>> type = getListType(clazz);
        // The path is appended straight to baseUri, with no root path, no filter and no separator.
        // It must start with '/' when baseUri does not end in one.
        final StringBuilder sb = new StringBuilder(baseUri);
        sb.append(path);
        final WebTarget target = client.target(sb.toString());
        List<T> lista;
        try {
            getLogger().debug("Direct Call: %s", target.toString());
            lista = target.request(MediaType.APPLICATION_JSON,
                    MediaType.APPLICATION_XML).get(type);
        } catch (Exception e) {
            catchException(target, e);
            lista = new ArrayList<>();
        }
        return lista;
    }

    /**
	 * Método para una llamada GET.
	 * Utiliza QueryParam para pasar parámetros.
	 *
	 * @param <T> El tipo para la llamada, debe estar en los DTO de comunicación
	 * @param clazz Clase del tipo <code>T</code>
	 * @param path Dirección al método
	 * @param params Parámetros para el método call
	 * @return Objeto de la clase <code>T</code>
	 * @throws ResponseProcessingException Si la respuesta no puede procesarse
	 * @throws ProcessingException errores durante el procesamiento del llamado
	 * @throws IllegalStateException Si hay error en el llamado
	 * @throws javax.ws.rs.WebApplicationException Si el código de respuesta no es el
	 * esperado en el servicio.
	 */
    protected <T> T get(final Class<T> clazz, final String path, final Map<String, String> params)
            throws ResponseProcessingException,
			ProcessingException, IllegalStateException,
			WebApplicationException {
		final WebTarget target = getResourceAsQueryParam(path, params);
        final Response response = target.request(MediaType.APPLICATION_JSON,
                MediaType.APPLICATION_XML).get();
		// Only 200 counts as success. 201, 204 and every other status close the response and raise
		// WebApplicationException with that status.
		if (response.getStatus() == Response.Status.OK.getStatusCode()) {
			return response.readEntity(clazz);
        }
        response.close();
        throw new WebApplicationException(response.getStatus());
    }

    /**
     * Método para una llamada GET.
     * La ruta del servicio se envía directamente..
     *
     * @param <T> El tipo para la llamada, debe estar en los DTO de comunicación
     * @param clazz Clase del tipo <code>T</code>
     * @param path Dirección al método
     * @return Objeto de la clase <code>T</code>
     * @throws ResponseProcessingException Si la respuesta no puede procesarse
     * @throws ProcessingException errores durante el procesamiento del llamado
     * @throws IllegalStateException Si hay error en el llamado
     * @throws javax.ws.rs.WebApplicationException Si el código de respuesta no es el
     * esperado en el servicio.
     */
    protected <T> T get(final Class<T> clazz, final String path)
        throws ResponseProcessingException, ProcessingException,
            IllegalStateException, WebApplicationException {
        // Direct call built as baseUri plus path, without root path or filter; the status rule is
        // the same as the query-parameter get.
        final StringBuilder sb = new StringBuilder(baseUri);
        sb.append(path);
        final WebTarget target = client.target(sb.toString());
        getLogger().debug("Direct Call: %s", target.toString());
        final Response response = target.request(MediaType.APPLICATION_JSON,
            MediaType.APPLICATION_XML).get();
        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            return response.readEntity(clazz);
        }
        response.close();
        throw new WebApplicationException(response.getStatus());
    }
	/**
	 * Método para una llamada GET.
	 * Utiliza PathParam para pasar parámetros.
	 *
	 * @param <T> El tipo para la llamada, debe estar en los DTO de comunicación
	 * @param clazz Clase del tipo <code>T</code>
	 * @param params Parámetros para el método call
	 * @return Objeto de la clase <code>T</code>
	 * @throws NullPointerException Si los argumentos del servicio están en blanco.
	 * @throws ResponseProcessingException Si la respuesta no puede procesarse
	 * @throws ProcessingException errores durante el procesamiento del llamado
	 * @throws IllegalStateException Si hay error en el llamado
	 * @throws javax.ws.rs.WebApplicationException Si el código de respuesta no es el
	 * esperado en el servicio.
	 */
	protected <T> T get(final Class<T> clazz, final String... params)
			throws NullPointerException, ResponseProcessingException,
			ProcessingException, WebApplicationException {
		// A single String argument resolves to get(Class, String), the direct call without root
		// path. This overload serves the other argument counts.
		final WebTarget target = getResourceAsPathParam(params);
        final Response response = target.request(MediaType.APPLICATION_JSON,
                MediaType.APPLICATION_XML).get();
		if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            return response.readEntity(clazz);
		} else {
			response.close();
			throw new WebApplicationException(response.getStatus());
		}
	}

    /**
     * Obtiene el tipo de POST a enviar por el objeto pasado como argumento
     * @param parameter Objeto a enviar
     * @return MimeType del POST a ejecutar
     */
    private String getTypeForPost(final Object parameter) {
        final String tipo;
		// A MultivaluedMap is sent as form fields; anything else is sent as JSON.
		if (parameter instanceof MultivaluedMap<?, ?>) {
            // Se coloca esto para poder enviar datos vía post
            tipo = MediaType.APPLICATION_FORM_URLENCODED;
        } else {
            tipo = MediaType.APPLICATION_JSON;
        }
		return tipo;
    }

	/**
	 * Método genérico para obtener una lista con un Post.
	 *
	 * @param <T> El tipo para la llamada, debe estar en los DTO
	 * de comunicación
	 * @param clazz Clase del tipo <code>T</code>
	 * @param path Dirección al método
	 * @param parameter Objeto pasado al método
	 * @return Lista de objetos de la clase <code>T</code>
	 * @throws ResponseProcessingException Si la respuesta no puede procesarse
	 * @throws ProcessingException errores durante el procesamiento del llamado o la respueasta
	 * @throws IllegalStateException Si hay error en el llamado
	 * @throws javax.ws.rs.WebApplicationException Si el código de respuesta no es el
	 * esperado en el servicio.
	 */
    protected <T> List<T> postAsList(final Class<T> clazz, final String path, final Object parameter)
            throws ResponseProcessingException, ProcessingException,
			IllegalStateException, WebApplicationException {
		final GenericType<List<T>> type = getListType(clazz);
		WebTarget target = client.target(baseUri).path(getRootPath());
        target = target.path(path);
        // A null parameter throws NullPointerException here, before any request is made.
        getLogger().debug(parameter.toString());
		final Response response = target.request(MediaType.APPLICATION_JSON,
                MediaType.APPLICATION_XML).post(Entity.json(parameter));
		if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            return response.readEntity(type);
		} else {
			response.close();
			throw new WebApplicationException(response.getStatus());
		}
	}

    /**
	 * Método genérico para save, update y delete con un Post.
     * El argumento puede ser un objeto o uno de tipo MultivaluedMap
	 *
	 * @param <T> El tipo para la llamada, debe estar en los DTO
	 * de comunicación
	 * @param clazz Clase del tipo <code>T</code>
	 * @param path Dirección al método
	 * @param parameter Objeto pasado al método
	 * @return Objeto de la clase <code>T</code>
	 * @throws ResponseProcessingException Si la respuesta no puede procesarse
	 * @throws ProcessingException errores durante el procesamiento del llamado o la respueasta
	 * @throws IllegalStateException Si hay error en el llamado
	 * @throws javax.ws.rs.WebApplicationException Si el código de respuesta no es el
	 * esperado en el servicio.
	 */
    protected <T> T post(final Class<T> clazz, final String path, final Object parameter)
			throws ResponseProcessingException, ProcessingException,
			IllegalStateException, WebApplicationException {
		WebTarget target = client.target(baseUri).path(getRootPath());
        target = target.path(path);
        final String tipo = getTypeForPost(parameter);
		final Response response = target.request(MediaType.APPLICATION_JSON,
                MediaType.APPLICATION_XML).post(Entity.entity(parameter, tipo));
        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            return response.readEntity(clazz);
        } else {
            response.close();
            throw new WebApplicationException(response.getStatus());
        }
    }

    /**
	 * Método genérico para save, update y delete con un Put.
	 *
	 * @param <T> El tipo para la llamada, debe estar en los DTO
	 * de comunicación
	 * @param clazz Clase del tipo <code>T</code>
	 * @param path Dirección al método
	 * @param parameter Objeto a enviar al servicio REST
	 * @return Objeto de la clase <code>T</code>
	 */
    protected <T> T put(final Class<T> clazz, final String path, final Object parameter) {
        // Unlike the boolean put, failures are not thrown. They are logged and replaced by a new
        // instance from the no-argument constructor, or by null if that instance cannot be built.
        T bean = null;
        WebTarget target = client.target(baseUri).path(getRootPath());
        target = target.path(path);
        try {
            bean = target.request(MediaType.APPLICATION_JSON,
                    MediaType.APPLICATION_XML).put(Entity.json(parameter), clazz);
        } catch (Exception e) {
            catchException(target, e);
            try {
                bean = clazz.newInstance();
            } catch (InstantiationException | IllegalAccessException ex) {
                getLogger().fatal(ex.getMessage(), ex);
            }
        }
		return bean;
	}

    /**
     * Método utilitario para hacer un PUT o DELETE
     *
     * @param isPut Si es true se envía PUT, caso contrario DELETE
     * @param path Ruta al método en el servicio
     * @param parameter Objeto a enviar
     * @return True si se obtiene como código de respuesta OK.
     * Caso contrario se lanza excepción
     * @throws ResponseProcessingException Si la respuesta no puede procesarse
     * @throws ProcessingException errores durante el procesamiento del llamado
     */
    private boolean doPutOrDelete(
            final boolean isPut, final String path, final Object parameter) throws
            ResponseProcessingException, ProcessingException {
		WebTarget target = client.target(baseUri).path(getRootPath());
        target = target.path(path);
        final Response response;
        if (isPut) {
            response = target.request(MediaType.APPLICATION_JSON,
                    MediaType.APPLICATION_XML).put(Entity.json(parameter));
        } else {
            response = target.request(MediaType.APPLICATION_JSON,
                    MediaType.APPLICATION_XML).delete();
        }
        // Closing before reading the status is allowed, because a closed Response only rejects
        // entity access. A non-200 status throws WebApplicationException, which is unchecked and
        // so not declared.
        response.close();
        if (response.getStatus() == Response.Status.OK.getStatusCode()) {
            return true;
        } else {
            throw new WebApplicationException(response.getStatus());
        }
    }

    /**
	 * Método genérico para save, update y delete con un Put.
	 *
	 * @param path Dirección al método
	 * @param parameter Objeto a enviar al servicio REST
	 * @return True si se obtiene como código de respuesta OK.
	 * Caso contrario se lanza excepción
	 * @throws ResponseProcessingException Si la respuesta no puede procesarse
	 * @throws ProcessingException errores durante el procesamiento del llamado
	 */
    protected boolean put(final String path, final Object parameter)
            throws ResponseProcessingException, ProcessingException {
        return doPutOrDelete(true, path, parameter);
	}

	/**
	 * Método genérico para delete un objeto, no necesario el Model o DTO correspondiente.
	 *
     * @param path Dirección al método
	 * @return True si se obtiene como código de respuesta OK.
	 * Caso contrario se lanza excepción
	 * @exception ResponseProcessingException Si la respuesta no puede procesarse
	 * por algún error.
	 * @exception ProcessingException Si hay problemas con el estado del llamado al
	 * servicio.
	 * @exception IllegalStateException Si hay problemas consumiendo el servicio
	 */
    protected boolean delete(final String path)
            throws ResponseProcessingException, ProcessingException {
        // DELETE sends no body, so no parameter is passed.
        return doPutOrDelete(false, path, null);
	}
	/**
	 * Método genérico para delete un objeto, no necesario el Model o DTO correspondiente.
	 *
	 * @param <T> El tipo para la llamada, debe estar en los DTO
	 * de comunicación
	 * @param clazz Clase del tipo <code>T</code>
	 * @param path Dirección al método
	 * @return Objeto de la clase <code>T</code>
	 */
    protected <T> T delete(final Class<T> clazz, final String path) {
        // For a single segment the compiler chooses this overload over the varargs one; unlike the
        // direct get, it keeps the root path. Failures yield a default instance, or null if none
        // can be built.
        T bean = null;
        WebTarget target = client.target(baseUri).path(getRootPath());
        target = target.path(path);
        try {
            bean = target.request(MediaType.APPLICATION_JSON,
                    MediaType.APPLICATION_XML).delete(clazz);
        } catch (final Exception e) {
            catchException(target, e);
            try {
                bean = clazz.getDeclaredConstructor().newInstance();
            } catch (final InstantiationException | IllegalAccessException
                    | UndeclaredThrowableException | NoSuchMethodException
                    | InvocationTargetException ex) {
                getLogger().fatal(ex.getMessage(), ex);
            }
        }
        return bean;
    }

    /**
	 * Método genérico para delete un objeto, no necesario el Model o DTO correspondiente.
	 * Utiliza PathParam para pedir parámetros.
	 *
	 * @param <T> El tipo para la llamada, debe estar en los DTO
	 * de comunicación
	 * @param clazz Clase del tipo <code>T</code>
     * @param params Parámetros para el método call
     * @return Objeto de la clase <code>T</code>
	 */
    protected <T> T delete(final Class<T> clazz, final String... params) {
        T bean = null;
		// Reached only with zero, two or more segments, or an explicit array. Failures are handled
		// the same way as in the overload above.
		final WebTarget target = getResourceAsPathParam(params);
        try {
            bean = target.request(MediaType.APPLICATION_JSON,
                MediaType.APPLICATION_XML).delete(clazz);
        } catch (final Exception e) {
            catchException(target, e);
            try {
                bean = clazz.getDeclaredConstructor().newInstance();
            } catch (final InstantiationException | IllegalAccessException
                    | UndeclaredThrowableException | NoSuchMethodException
                    | InvocationTargetException ex) {
                getLogger().fatal("No se puede instanciar %s", clazz.getName(), ex);
            }
        }
        return bean;
    }

    @Override
    public void close() {
        // After this, every target built from the client is unusable, so the proxy cannot be
        // reused.
        client.close();
    }
}
