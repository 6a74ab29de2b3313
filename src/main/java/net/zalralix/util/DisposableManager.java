package net.zalralix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Esta clase Manejador de objetos Disposables.
 * Tiene las referencias a objetos diposables
 * que deben ser liberados a la terminación de
 * la aplicación
 */
public final class DisposableManager {
    private static DisposableManager dm;
    private final List<Disposable> list;

    private DisposableManager() {
        this.list = new ArrayList<>();
    }

    public static synchronized DisposableManager getInstance() {
        if (dm == null) {
            dm = new DisposableManager();
        }
        return dm;
    }

    /**
     * Agreagar un objeto a la lista de
     * disposables
     *
     * @param disposable implementación de {@link Disposable}
     */
    public synchronized boolean push(final Disposable disposable) {
        // Duplicates are kept, so an object pushed twice is disposed twice. Null entries are
        // accepted and skipped in cleanUp.
        return this.list.add(disposable);
    }

    /**
     * Limpiar las referencias de los
     * disposables
     */
    public synchronized void cleanUp() {
        // Objects are disposed in insertion order. Clearing dm makes the next getInstance start
        // with an empty list.
        this.list.forEach(disposable -> {
            if (disposable != null) {
                disposable.dispose();
            }
        });
        dm = null;
    }
}
