/*
 * Keeps one lazily created Cache instance; getInstance is synchronized so concurrent first calls
 * build and log it only once.
 */
package net.zalralix.util.cache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Clase contenedor de todas las cachés del paquete o proyecto
 */
public final class Cache {

    private static final Logger LOGGER = LogManager.getFormatterLogger(Cache.class.getName());

    private static Cache instance;

    public static synchronized Cache getInstance() {
        if (instance == null) {
            LOGGER.info("Iniciando la Cache");
            instance = new Cache();
        }
        return instance;
    }
}
