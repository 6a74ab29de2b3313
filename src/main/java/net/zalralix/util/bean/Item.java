package net.zalralix.util.bean;

/**
 * Interfaz que representa items que serán mostrados en
 * cajas de seleción como <b>ComboBox</b> o similares
 */
public interface Item extends Comparable<Item> {

    /**
     * Etiqueta de contenido a mostrar
     *
     * @return {@link String}
     */
    public String getLabel();

    /**
     * Valor del item
     *
     * @return {@link String}
     */
    public String getValue();

}
