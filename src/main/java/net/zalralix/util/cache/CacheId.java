package net.zalralix.util.cache;

/**
 * Objects that return the same id contribute the same part to a cache key.
 */
public interface CacheId {

    /**
     * Retorna el objeto como {@link String} para
     * formar parte de la llave del cache
     *
     * @return {@link String}
     */
    public String getCacheId();
}
