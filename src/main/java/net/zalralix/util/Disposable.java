package net.zalralix.util;

/**
 * Permite realizar una limpieza final a
 * los objetos que la implementen
 */
public interface Disposable {
    /**
     * Limpia las referencias del objeto
     */
    public void dispose();
}
