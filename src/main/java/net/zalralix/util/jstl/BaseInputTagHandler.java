package net.zalralix.util.jstl;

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

  public void setType( String type )
  {
    this.type = type;
  }

}
