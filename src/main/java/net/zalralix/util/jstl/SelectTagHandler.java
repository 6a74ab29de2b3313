/*
 * Renders an HTML select element as a JSP simple tag. doTag writes the inherited partial
 * attributes, an optional escaped style and any dynamic attributes, then closes the opening tag.
 * It then emits an optional localized placeholder and one option per item through
 * addDefaultOption, which escapes value and label and marks as selected the option whose value
 * equals value. The markup is built in memory and printed with one println.
 */
package net.zalralix.util.jstl;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.DynamicAttributes;

import net.zalralix.util.bean.Item;
import net.zalralix.util.bean.ItemBean;

public class SelectTagHandler extends BaseTag implements DynamicAttributes
{

  private static final String BEGIN_TAG = "<select ";
  private static final String END_TAG = "</select>";
  private static final String BEGIN_OPTION = "<option value=\"%s\"";
  private static final String END_OPTION = ">%s</option>";
  /**
   * Value of the option to mark as selected, compared exactly against each item's value.
   */
  protected String value;
  protected List<Item> items;
  protected String style;
  protected String itemDefault;
  /**
   * Created lazily on the first dynamic attribute, so it stays null when the tag has none.
   */
  private Map<String, String> dynamicAttributes;

  @Override
  public void setDynamicAttribute( String uri, String key, Object attributeValue ) throws JspException
  {
    if ( dynamicAttributes == null )
    {
      dynamicAttributes = new HashMap<>();
    }

    // Null attribute values are dropped, the namespace uri is ignored, and a repeated key keeps
    // its last value.
    if ( attributeValue != null )
    {
      dynamicAttributes.put( key, attributeValue.toString() );
    }
  }

  private String addDefaultOption( Item item )
  {
    StringBuilder tag = new StringBuilder( 32 );
    tag.append( String.format( BEGIN_OPTION, escapeHtml( item.getValue() ) ) );
    // An empty value is never marked selected, so a placeholder stays unselected even when value
    // is empty.
    if ( !item.getValue().isEmpty() && item.getValue().equals( value ) )
    {
      tag.append( " selected " );
    }

    tag.append( String.format( END_OPTION, escapeHtml( item.getLabel() ) ) );
    return tag.toString();
  }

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
  public void doTag() throws JspException
  {
    StringBuilder tag = new StringBuilder();
    JspWriter out = getJspContext().getOut();
    try
    {
      tag.append( BEGIN_TAG ).append( doPartialTag() );

      if ( this.style != null && !this.style.isEmpty() )
      {
        tag.append( String.format( " style=\"%s\"", escapeHtml( this.style ) ) );
      }

      if ( dynamicAttributes != null && dynamicAttributes.size() > 0 )
      {
        Set<String> keys = dynamicAttributes.keySet();
        // HashMap iteration order is unspecified, so the order in which dynamic attributes are
        // emitted is not guaranteed.
        for ( String key : keys )
        {
          tag.append( String.format( " %s=\"%s\"", key, escapeHtml( dynamicAttributes.get( key ) ) ) );
        }
      }

      tag.append( '>' );

      if ( this.items != null )
      {
        if ( this.items.size() > 1
                && !this.items.contains( new ItemBean( "", "" ) )
                && this.itemDefault != null && !this.itemDefault.isEmpty() )
        {
          ResourceBundle msg = getResourceBundle();
          if ( this.itemDefault.equalsIgnoreCase( "todos" ) )
          {
            tag.append( addDefaultOption( new ItemBean( msg.getString( "cbo.todos" ), "" ) ) );
          }
          else
          {
            tag.append( addDefaultOption( new ItemBean( msg.getString( "cbo.seleccione" ), "" ) ) );
          }
        }

        // Items are emitted in list order after any placeholder; a null list gives an empty
        // select.
        for ( Item item : this.items )
        {
          tag.append( addDefaultOption( item ) );
        }
      }
      // end tag
      tag.append( END_TAG );
      out.println( tag.toString() );
    }
    catch ( IOException ex )
    {
      throw new JspException( "Error in ButtonTagHandler tag", ex );
    }
  }

  @Override
  public boolean equals( Object o )
  {
    if ( o == this )
    {
      return true;
    }
    if ( !(o instanceof SelectTagHandler) )
    {
      return false;
    }
    // Equality and hash come from the superclass, so the fields declared here take no part;
    // canEqual keeps the comparison symmetric across subclasses.
    SelectTagHandler other = (SelectTagHandler)o;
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
    return other instanceof SelectTagHandler;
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

  public List<Item> getItems()
  {
    return items;
  }

  public void setItems( List<Item> items )
  {
    this.items = items;
  }

  public String getStyle()
  {
    return style;
  }

  public void setStyle( String style )
  {
    this.style = style;
  }

  public String getItemDefault()
  {
    return itemDefault;
  }

  public void setItemDefault( String itemDefault )
  {
    this.itemDefault = itemDefault;
  }
}
