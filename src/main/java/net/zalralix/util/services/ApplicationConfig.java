/*
 * Base JAX-RS application for Jersey that registers Jackson JSON support and declares no
 * singletons. Its properties switch off WADL and name the packages to scan for resources, which
 * each subclass supplies through getServicesPaths.
 */
package net.zalralix.util.services;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import javax.ws.rs.core.Application;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.glassfish.jersey.jackson.JacksonFeature;

/**
 * Configure and customize REST Services
 *
 */
public abstract class ApplicationConfig extends Application {
    private static final Logger LOGGER = LogManager.getFormatterLogger(ApplicationConfig.class);

    @Override
    public Set<Class<?>> getClasses() {
        Set<Class<?>> resources = new HashSet<>();

        LOGGER.trace("REST configuration starting: getClasses()");
        resources.add(JacksonFeature.class);
        LOGGER.trace("REST configuration ended successfully.");

        return resources;
    }

    @Override
    public Set<Object> getSingletons() {
        return Collections.emptySet();
    }

    /**
     * Package list for Jersey's provider scanning; if this throws MissingResourceException or
     * NullPointerException, the error is logged and the scan property is left out.
     */
    protected abstract String getServicesPaths();

    @Override
    public Map<String, Object> getProperties() {
        Map<String, Object> properties = new HashMap<>();
        // Set before the lookup, so WADL stays disabled even when the lookup fails.
        properties.put("jersey.config.server.wadl.disableWadl", true);
        try {
            properties.put("jersey.config.server.provider.packages", getServicesPaths());
        } catch (MissingResourceException | NullPointerException e) {
            LOGGER.error("NO SE CARGO NINGUN DIRECTORIO POR DEFECTO PARA PUBLICAR SERVICIOS REST");
        }
        return properties;
    }
}
