/*
 * Renders a self-closing HTML input element as a JSP simple tag. The inherited doPartialTag
 * supplies the shared attributes. The optional value attribute is looked up in the resource
 * bundle, falls back to the literal value, and is HTML-escaped before the whole tag is printed to
 * the page writer.
 */
package net.zalralix.util.jstl;

import java.io.IOException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InputTagHandler extends BaseInputTagHandler
{

  private static final Logger LOGGER = LogManager.getFormatterLogger( InputTagHandler.class );
  private static final String BEGIN_TAG = "<input  ";
  private static final String END_TAG = " />";
  /**
   * Either a resource bundle key or literal text; null or empty means no value attribute is
   * written.
   */
  private String value;

  @Override
  public void doTag() throws JspException
  {
    StringBuilder tag = new StringBuilder();
    JspWriter out = getJspContext().getOut();
    try
    {
      tag.append( BEGIN_TAG ).append( doPartialTag() );
      if (  this.value != null && !this.value.isEmpty() )
      {
        ResourceBundle rb = getResourceBundle();
        String text;
        try
        {
          // Example: value "btn.ok" present in the bundle yields its translation, while value
          // "Accept" with no such key makes getString throw, and the catch below keeps "Accept" as
          // the shown text.
          text = rb.getString( value );
        }
        catch( MissingResourceException ex )
        {
          LOGGER.debug( ex.getMessage(), "Using value as text because is not found on ResourceBundle" );
          text = this.value;
        }
        // Escaping keeps quotes or angle brackets in the text from closing the attribute early.
        tag.append( String.format( " value=\"%s\"", escapeHtml( text ) ) );
      }
      // end tag
      tag.append( END_TAG );
      out.println( tag.toString() );
    }
    catch( IOException ex )
    {
      throw new JspException( "Error in CheckboxTagHandler tag", ex );
    }
  }

  /**
   * Replaces the five HTML-significant characters with entities, so a"b<c becomes a&quot;b&lt;c;
   * null passes through as null.
   */
  private static String escapeHtml( String text )
  {
    if ( text == null )
    {
      return null;
    }
    StringBuilder sb = new StringBuilder( text.length() + 16 );
    for ( int i = 0; i < text.length(); i++ )
    {
      char c = text.charAt( i );
      switch ( c )
      {
        case '&':
          sb.append( "&amp;" );
          break;
        case '<':
          sb.append( "&lt;" );
          break;
        case '>':
          sb.append( "&gt;" );
          break;
        case '"':
          sb.append( "&quot;" );
          break;
        case '\'':
          sb.append( "&#39;" );
          break;
        default:
          sb.append( c );
      }
    }
    return sb.toString();
  }

  @Override
  public boolean equals( Object o )
  {
    if ( o == this )
    {
      return true;
    }
    if ( !(o instanceof InputTagHandler) )
    {
      return false;
    }
    InputTagHandler other = (InputTagHandler)o;
    // Equality and hash come only from the superclass, so value takes no part; canEqual keeps the
    // test symmetric with subclasses.
    if ( !other.canEqual( this ) )
    {
      return false;
    }
    if ( !super.equals( o ) )
    {
      return false;
    }
    return true;
  }

  @Override
  protected boolean canEqual( Object other )
  {
    return other instanceof InputTagHandler;
  }

  @Override
  public int hashCode()
  {
    return super.hashCode();
  }

  public String getValue()
  {
    return value;
  }

  public void setValue( String value )
  {
    this.value = value;
  }

}
