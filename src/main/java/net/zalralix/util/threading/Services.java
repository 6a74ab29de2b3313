/*
 * Wraps a fixed-size thread pool. Tasks are pushed for asynchronous execution, and shutdown stops
 * intake, waits up to the timeout in seconds for queued and running tasks, then drops the
 * executor.
 */
package net.zalralix.util.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Services {

	private static final Logger	LOGGER	= LogManager.getFormatterLogger(ExecutorService.class);

	private ExecutorService		executor;
	private final int				timeout;

	public Services(int tasks, int timeout) {
		this.executor = Executors.newFixedThreadPool(tasks);
		this.timeout = timeout;

		if (LOGGER.isDebugEnabled()) {
			StringBuilder sb = new StringBuilder(128);
			sb.append("ExecutorService creado con ");
			sb.append(tasks);
			sb.append(" hilos y un timeout de ");
			sb.append(timeout);
			sb.append(" segundos para la ejecución de awaitTermination");
			LOGGER.debug(sb.toString());
		}

	}

	public void push(Runnable task) {
		this.executor.execute(task);
	}

	public void shutdown() {
		this.executor.shutdown();
		LOGGER.trace("No se aceptan más tareas y se terminan todas las tareas exisitentes.");
		try {
			LOGGER.trace("Esperando a que terminen todas las tareas existentes todas las tareas existentes.");
			this.executor.awaitTermination(timeout, TimeUnit.SECONDS);
		} catch (InterruptedException ex) {
			LOGGER.warn(ex.getMessage(), ex);
			// On interruption, remaining tasks are cancelled and the thread's interrupt flag is
			// restored so callers can still detect it.
			this.executor.shutdownNow();
			Thread.currentThread().interrupt();
		}
		LOGGER.trace("Todas las tareas terminadas exitosamente");
		// Once the executor is cleared, push throws NullPointerException, so shutdown must be the
		// last call on an instance.
		this.executor = null;
	}

}
