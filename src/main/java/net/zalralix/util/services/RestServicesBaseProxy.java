package net.zalralix.util.services;

/**
 * Clase base de proxy para REST genérico.
 *
 */
public abstract class RestServicesBaseProxy implements AutoCloseable {

    /**
     * Holds no resources; close exists so subclasses fit try-with-resources.
     */
    @Override
	public void close() {
        // Nada que cerrar.
	}
}
