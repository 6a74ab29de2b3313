/*
 * Multivalued parameter map for JAX-RS: a HashMap from each key to a list of values that also
 * satisfies MultivaluedMap, overriding single put, append and first-value reads to keep one list
 * per key.
 */
package net.zalralix.util.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

public class Parameters<K,V> extends HashMap<K, List<V>> implements MultivaluedMap<K, V>
{

  @Override
  public void putSingle( K key, V value )
  {
    // A null value is ignored, leaving any existing list for the key unchanged.
    if ( value != null )
    {
      List<V> list = new ArrayList<>( 1 );
      list.add( value );

      put( key, list );
    }
  }

  @Override
  public void add( K key, V value )
  {
    if ( value != null )
    {
      // computeIfAbsent creates the list on the first value, so repeated adds accumulate in
      // insertion order.
      computeIfAbsent( key, k -> new ArrayList<>() ).add( value );
    }
  }

  @Override
  public V getFirst( K k )
  {
    List<V> list = get( k );
    // An absent key gives null rather than an exception.
    return list == null ? null : list.get( 0 );
  }

  @Override
  public void addAll( K k, V[] vs )
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public void addAll( K k, List<V> list )
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public void addFirst( K k, V v )
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

  @Override
  public boolean equalsIgnoreValueOrder( MultivaluedMap<K, V> mm )
  {
    throw new UnsupportedOperationException( "Not supported yet." );
  }

}
