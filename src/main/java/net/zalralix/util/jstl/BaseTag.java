package net.zalralix.util.jstl;

import java.util.Objects;
import java.util.ResourceBundle;

import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * Base de las etiquetas de controles de formulario,
 * con los atributos que todos comparten
 */
public abstract class BaseTag extends SimpleTagSupport
{

  /**
   * Base name of the bundle, looked up through the class path with the default locale.
   */
  private static final String BUNDLE = "zalralix";
  protected String id;
  protected String name;

  /**
   * Atributo HTML con su valor
   *
   * @return {@link String} vacío si el valor no está asignado
   */
  protected static String attribute( String attributeName, String attributeValue )
  {
    // Null and empty both give "", so an unset attribute is left out of the tag instead of being
    // written as attr="".
    if ( attributeValue == null || attributeValue.isEmpty() )
    {
      return "";
    }
    // The leading space lets results be joined directly, e.g. attribute("id", "x") gives `
    // id="x"`.
    return String.format( " %s=\"%s\"", attributeName, attributeValue );
  }

  /**
   * Atributos comunes asignados en la etiqueta
   *
   * @return {@link String} con los atributos HTML
   */
  protected String doPartialTag()
  {
    return attribute( "id", this.id ) + attribute( "name", this.name );
  }

  /**
   * Textos de la librería
   *
   * @return {@link ResourceBundle} zalralix
   */
  protected ResourceBundle getResourceBundle()
  {
    return ResourceBundle.getBundle( BUNDLE );
  }

  @Override
  public boolean equals( Object o )
  {
    if ( o == this )
    {
      return true;
    }
    if ( !(o instanceof BaseTag) )
    {
      return false;
    }
    BaseTag other = (BaseTag)o;
    // canEqual is asked of the other object, so a subclass that overrides it keeps equals
    // symmetric.
    return other.canEqual( this )
            && Objects.equals( this.id, other.id )
            && Objects.equals( this.name, other.name );
  }

  protected boolean canEqual( Object other )
  {
    return other instanceof BaseTag;
  }

  @Override
  public int hashCode()
  {
    return Objects.hash( this.id, this.name );
  }

  public void setId( String id )
  {
    this.id = id;
  }

  public void setName( String name )
  {
    this.name = name;
  }

}
