/*
 * Base for JSON REST clients. It owns one JAX-RS Client with the Jackson provider registered and
 * builds request targets from baseUri plus the subclass root path, using path segments, query
 * parameters, or a raw path appended directly to baseUri. List reads and the typed put log
 * failures and return an empty list or a fresh instance. Single-object get and post, and the
 * status-only put and delete, throw WebApplicationException for any status other than 200. Closing
 * the proxy closes the shared client, so instances suit try-with-resources and must not be reused
 * after close.
 */
package net.zalralix.util.services;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.ResponseProcessingException;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.Response;

import org.apache.logging.log4j.Logger;

public abstract class Rest2JsonProxy implements AutoCloseable
{

  /**
   * Shared by every request of this proxy and closed by close.
   */
  protected final Client client;
  protected final String baseUri;

  protected Rest2JsonProxy( String baseUri )
  {
    this.baseUri = baseUri;
    this.client = ClientBuilder.newBuilder()
            .register( JacksonJaxbJsonProvider.class)
            .build();
  }

  protected <T> Rest2JsonProxy( String baseUri, Class<T> headersFilter )
  {
    this( baseUri );
    // Registers the given class on the same client, so it applies to every later request.
    this.client.register( headersFilter );
  }

  /**
   * Debug messages below use %s placeholders, so the returned logger must format printf style to
   * show the values.
   */
  protected abstract Logger getLogger();

  /**
   * Indica el path del servicio para encontrar los recursos.
   */
  protected abstract String getRootPath();

  /**
   * Logs the failure with the target URL in the message; if the URI cannot become a URL, that is
   * logged as a warning and the message ends with "REST." instead.
   */
  private void catchException( WebTarget target, Exception e )
  {
    StringBuilder sb = new StringBuilder( "Error en llamado a servicio " );
    try
    {
      sb.append( target.getUri().toURL().toString() );
    }
    catch ( MalformedURLException ex )
    {
      getLogger().warn( "Error formando URL de servicio REST.", ex );
      sb.append( "REST." );
    }

    getLogger().error( sb.toString(), e );
  }

  /**
   * Builds List<clazz> as a runtime ParameterizedType so a JSON array can be read into a typed
   * list despite erasure.
   */
  private <T> GenericType<List<T>> getListType( final Class<T> clazz )
  {
    final ParameterizedType genericType = new ParameterizedType()
    {
      @Override
      public Type[] getActualTypeArguments()
      {
        return new Type[]
        {
          clazz
        };
      }

      @Override
      public Type getRawType()
      {
        return List.class;
      }

      @Override
      public Type getOwnerType()
      {
        return List.class;
      }
    };

    return new GenericType<List<T>>( genericType )
    {
    };
  }

  /**
   * WebTarget is immutable, so each queryParam and path call returns a new target that must be
   * reassigned. Example: params {id=5, name=""} and path "find" give baseUri/root/find?id=5, since
   * empty values are skipped.
   */
  private WebTarget getResourceAsQueryParam( final String path,
          final Map<String, String> params )
  {
    WebTarget target = client.target( baseUri ).path( getRootPath() );

    // procesando parámetros
    if ( params != null )
    {
      for ( Map.Entry<String, String> pair : params.entrySet() )
      {
        if ( !pair.getValue().isEmpty() )
        {
          target = target.queryParam( pair.getKey(), pair.getValue() );
        }
      }
    }
    // agregando el path
    target = target.path( path );
    getLogger().debug( "Using QueryParams: %s", target.toString() );

    return target;
  }

  /**
   * Each parameter becomes one more path segment after the root path, so ("a", "b") gives
   * baseUri/root/a/b; null or no parameters leave the root target.
   */
  private WebTarget getResourceAsPathParam( final String... params )
          throws NullPointerException
  {
    WebTarget target = client.target( baseUri ).path( getRootPath() );

    // procesando parámetros
    if ( params != null )
    {
      StringBuilder paths = new StringBuilder();
      for ( String param : params )
      {
        paths.append( '/' ).append( param );
      }
      target = target.path( paths.toString() );
    }

    getLogger().debug( "Usando PathParams: %s", target.toString() );

    return target;
  }

  /**
   * Any failure, including a non-2xx status or a parse error, is logged and turned into an empty
   * list, so callers cannot tell a failed call from an empty result.
   */
  private <T> List<T> getAsList( WebTarget target, Class<T> clazz )
  {
    GenericType<List<T>> type = getListType( clazz );
    List<T> lista;
    try
    {
      lista = target.request( "application/json" ).get( type );
    }
    catch ( Exception e )
    {
      catchException( target, e );
      lista = new ArrayList<>();
    }

    return lista;
  }

  protected <T> List<T> getAsList( Class<T> clazz, String... params )
  {
    WebTarget resource = getResourceAsPathParam( params );

    return getAsList( resource, clazz );
  }

  protected <T> List<T> getAsList( Class<T> clazz,
          final String path,
          final Map<String, String> params )
  {
    WebTarget target = getResourceAsQueryParam( path, params );

    return getAsList( target, clazz );
  }

  /**
   * Skips getRootPath and concatenates path to baseUri with no separator added, so "/items" after
   * a baseUri without a trailing slash gives baseUri/items.
   */
  protected <T> List<T> getAsList( Class<T> clazz,
          final String path )
  {
    GenericType<List<T>> type = getListType( clazz );
    StringBuilder sb = new StringBuilder( baseUri );
    sb.append( path );

    WebTarget target = client.target( sb.toString() );
    List<T> lista;
    try
    {
      getLogger().debug( "Direct Call: %s", target.toString() );
      lista = target.request( "application/json" ).get( type );
    }
    catch ( Exception e )
    {
      catchException( target, e );
      lista = new ArrayList<>();
    }

    return lista;
  }

  /**
   * Any status other than 200, including 201 or 204, closes the response and throws
   * WebApplicationException with that status; only a 200 body is read.
   */
  private <T> T get( WebTarget target, Class<T> clazz )
          throws ResponseProcessingException,
          ProcessingException,
          IllegalStateException,
          WebApplicationException
  {
    Response response = target.request( "application/json" ).get();
    if ( response.getStatus() != Response.Status.OK.getStatusCode() )
    {
      response.close();
      throw new WebApplicationException( response.getStatus() );
    }

    return response.readEntity( clazz );
  }

  protected <T> T get( Class<T> clazz, final String path,
          final Map<String, String> params )
          throws ResponseProcessingException,
          ProcessingException,
          IllegalStateException,
          WebApplicationException
  {
    WebTarget target = getResourceAsQueryParam( path, params );

    return get( target, clazz );
  }

  /**
   * Like the direct list variant, this bypasses the root path and appends path to baseUri
   * verbatim.
   */
  protected <T> T get( Class<T> clazz, final String path )
          throws ResponseProcessingException,
          ProcessingException,
          IllegalStateException,
          WebApplicationException
  {
    StringBuilder sb = new StringBuilder( baseUri );
    sb.append( path );
    WebTarget target = client.target( sb.toString() );

    getLogger().debug( "Direct Call: %s", target.toString() );

    return get( target, clazz );
  }

  protected <T> T get( Class<T> clazz, final String... params )
          throws NullPointerException,
          ResponseProcessingException,
          ProcessingException,
          WebApplicationException
  {
    WebTarget target = getResourceAsPathParam( params );

    return get( target, clazz );
  }

  /**
   * parameter must be non-null, since it is logged through toString before the request is sent.
   */
  protected <T> List<T> postAsList( Class<T> clazz, String path,
          Object parameter )
          throws ResponseProcessingException,
          ProcessingException,
          IllegalStateException,
          WebApplicationException
  {
    GenericType<List<T>> type = getListType( clazz );
    WebTarget target = client.target( baseUri ).path( getRootPath() );
    target = target.path( path );

    getLogger().debug( parameter.toString() );

    Response response = target.request( "application/json" ).post(
            Entity.json( parameter ) );
    if ( response.getStatus() != Response.Status.OK.getStatusCode() )
    {
      response.close();
      throw new WebApplicationException( response.getStatus() );
    }

    return response.readEntity( type );
  }
  
  /**
   * Posts parameter as JSON below the root path; only a 200 reply is decoded, into clazz.
   */
  protected <T> T post( Class<T> clazz, String path,
          Object parameter )
          throws ResponseProcessingException,
          ProcessingException,
          IllegalStateException,
          WebApplicationException
  {
    WebTarget target = client.target( baseUri ).path( getRootPath() );
    target = target.path( path );

    Response response = target.request( "application/json" ).post(
            Entity.json( parameter ) );
    if ( response.getStatus() != Response.Status.OK.getStatusCode() )
    {
      response.close();
      throw new WebApplicationException( response.getStatus() );
    }

    return response.readEntity( clazz );
  }

  /**
   * On any failure the error is logged and a new clazz instance from its no-argument constructor
   * is returned instead; if that cannot be created either, the result is null.
   */
  protected <T> T put( Class<T> clazz, String path,
          Object parameter )
  {
    T bean = null;
    WebTarget target = client.target( baseUri ).path( getRootPath() );
    target = target.path( path );
    try
    {
      bean = target.request( "application/json" ).put(
              Entity.json( parameter ), clazz );
    }
    catch ( Exception e )
    {
      catchException( target, e );
      try
      {
        bean = clazz.newInstance();
      }
      catch ( InstantiationException | IllegalAccessException ex )
      {
        getLogger().fatal( ex.getMessage(), ex );
      }
    }

    return bean;
  }

  /**
   * Only the status is needed, so the response is closed right after the call; 200 returns true
   * and any other status throws, so the result is never false.
   */
  private boolean doPutOrDelete( boolean isPut, String path,
          Object parameter )
          throws ResponseProcessingException,
          ProcessingException
  {
    WebTarget target = client.target( baseUri ).path( getRootPath() );
    target = target.path( path );

    Response response;
    if ( isPut )
    {
      response = target.request( "application/json" ).put(
              Entity.json( parameter ) );
    }
    else
    {
      response = target.request( "application/json" ).delete();
    }

    response.close();
    if ( response.getStatus() == Response.Status.OK.getStatusCode() )
    {
      return true;
    }

    throw new WebApplicationException( response.getStatus() );
  }

  protected boolean put( String path, Object parameter )
          throws ResponseProcessingException,
          ProcessingException
  {
    return doPutOrDelete( true, path, parameter );
  }

  protected boolean delete( String path )
          throws ResponseProcessingException,
          ProcessingException
  {
    return doPutOrDelete( false, path, null );
  }

  @Override
  public void close()
  {
    // The proxy cannot send requests after this.
    client.close();
  }
}
