/*
 * Wraps a fixed-size thread pool. Tasks are handed over with push, and shutdown stops intake,
 * waits up to the configured number of seconds and then drops the pool. After shutdown the
 * instance cannot be used.
 */
package net.zalralix.util.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 Encapsulación de un servicio para ejecución en hilos
 */

public class ThreadService {
    private static final Logger LOGGER = LogManager.getFormatterLogger(ExecutorService.class);
    private ExecutorService executor;
    /**
     * Number of seconds that shutdown waits in awaitTermination.
     */
    private final int timeout;

    public ThreadService(int tasks, int timeout) {
        this.executor = Executors.newFixedThreadPool(tasks);
        this.timeout = timeout;

        if (LOGGER.isDebugEnabled()) {
            StringBuilder sb = new StringBuilder(128);
            sb.append("ExecutorService creado con ")
                    .append(tasks)
                    .append(" hilos y un timeout de ")
                    .append(timeout)
                    .append(" segundos para la ejecución de awaitTermination");
            LOGGER.debug(sb.toString());
        }
    }

    public void push(Runnable task) {
        executor.execute(task);
    }

    public void shutdown() {
        executor.shutdown();
        LOGGER.trace("No se aceptan más tareas y se terminan todas las tareas exisitentes.");

        try {
            LOGGER.trace("Esperando a que terminen todas las tareas existentes todas las tareas existentes.");
            // The boolean result is ignored, so this returns after at most timeout seconds whether
            // or not all tasks have finished.
            executor.awaitTermination(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            LOGGER.warn(ex.getMessage(), ex);
            executor.shutdownNow();
            // Restores the interrupt flag that catching InterruptedException cleared, so callers
            // can still see it.
            Thread.currentThread().interrupt();
        }

        LOGGER.trace("Todas las tareas terminadas exitosamente");
        // After this line, push or a second shutdown throws NullPointerException.
        executor = null;
    }
}
