package net.zalralix.util.jstl;

import java.util.Objects;

/**
 * Base de las etiquetas <b>input</b>, agrega el
 * atributo type
 */
public abstract class BaseInputTagHandler extends BaseTag
{

  protected String type;

  @Override
  protected String doPartialTag()
  {
    return attribute( "type", this.type ) + super.doPartialTag();
  }

  @Override
  public boolean equals( Object o )
  {
    if ( o == this )
    {
      return true;
    }
    if ( !(o instanceof BaseInputTagHandler) )
    {
      return false;
    }
    BaseInputTagHandler other = (BaseInputTagHandler)o;
    return other.canEqual( (Object)this )
            && super.equals( o )
            && Objects.equals( this.type, other.type );
  }

  @Override
  protected boolean canEqual( Object other )
  {
    return other instanceof BaseInputTagHandler;
  }

  @Override
  public int hashCode()
  {
    return 31 * super.hashCode() + Objects.hashCode( this.type );
  }

  public void setType( String type )
  {
    this.type = type;
  }

}
