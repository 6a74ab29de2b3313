/*
 * Provides generic select, insert, update and delete calls for a REST resource by delegating to
 * the get, post, put and delete helpers inherited from Rest2ServicesBaseProxy.
 */
package net.zalralix.util.services;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.client.ResponseProcessingException;
import javax.ws.rs.core.Response;

public abstract class ProxyBase extends Rest2ServicesBaseProxy
{

  public ProxyBase( String server, String uri )
  {
    super( server, uri );
  }

  public <T> T selectBy( Class<T> clazz, String... params )
          throws NullPointerException, ResponseProcessingException,
          ProcessingException, WebApplicationException
  {
    // More than eight path parameters are refused with a 403 WebApplicationException before any
    // request is made.
    if ( params.length > 8 )
    {
      throw new WebApplicationException(
              "No se permite más de 8 parámetros",
              Response.Status.FORBIDDEN );
    }

    return get( clazz, params );
  }

  public Integer insert( Object obj )
          throws ResponseProcessingException,
          ProcessingException,
          WebApplicationException
  {
    String result = post(
            String.class,
            "",
            obj );

    // The body is parsed as an integer, so "42" gives 42; a null or empty body gives -1, and
    // non-numeric text throws NumberFormatException.
    if ( result != null && !result.isEmpty() )
    {
      return Integer.parseInt( result );
    }
    return -1;
  }

  public boolean update( Object obj )
          throws ResponseProcessingException,
          ProcessingException,
          WebApplicationException
  {
    return put( "", obj );
  }

  public boolean delete( Integer id )
          throws ResponseProcessingException,
          ProcessingException,
          WebApplicationException
  {
    // The id becomes the single path segment; a null id fails on unboxing.
    String path = Integer.toString( id );
    return super.delete( path );
  }

}
