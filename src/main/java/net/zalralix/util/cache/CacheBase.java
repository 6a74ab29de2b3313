package net.zalralix.util.cache;

import net.zalralix.util.Disposable;

/**
 * Clase base para definir las cachés del proyecto
 */
public abstract class CacheBase implements Disposable {
}
