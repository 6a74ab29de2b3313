package net.zalralix.util.bean;

import java.util.Objects;

/**
 * Item con etiqueta y valor para las cajas de selección.
 * Dos items son iguales si tienen la misma etiqueta y el
 * mismo valor, y se ordenan por la etiqueta
 */
public class ItemBean implements Item {

    private final String label;
    private final String value;

    public ItemBean(final String label, final String value) {
        this.label = label;
        this.value = value;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    @Override
    public String getValue() {
        return this.value;
    }

    @Override
    public int compareTo(final Item other) {
        return this.label.compareTo(other.getLabel());
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Item)) {
            return false;
        }
        final Item other = (Item) o;
        return Objects.equals(this.label, other.getLabel()) && Objects.equals(this.value, other.getValue());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.label, this.value);
    }
}
