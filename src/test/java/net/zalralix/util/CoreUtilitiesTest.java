/*
 * Exercises three utilities in turn: round trips and failure handling of the shared Cifrado
 * instance, disposal of pushed objects by DisposableManager, and draining of queued tasks by two
 * thread pools.
 */
package net.zalralix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import net.zalralix.util.threading.Services;
import net.zalralix.util.threading.ThreadService;

import org.junit.jupiter.api.Test;

class CoreUtilitiesTest {

    @Test
    void cifradoEncryptsHashesAndEncodes() {
        final Cifrado cifrado = Cifrado.getInstance();
        final String crypted = cifrado.encrypt("Texto secreto");
        assertNotEquals("Texto secreto", crypted);
        assertEquals("Texto secreto", cifrado.decrypt(crypted));
        assertEquals("pZGm1Av0IEBKARczz7exkNYsZb8LzaMrV7J32a2fFG4=", cifrado.hash("Hello World"));
        assertEquals("a b&c", cifrado.decoder(cifrado.encoder("a b&c")));
        // An input that does not decrypt is expected to give null rather than throw, and the next
        // line checks that the instance still decrypts afterwards.
        assertNull(cifrado.decrypt("AAAAAAAAAAAAAAAAAAAAAA"));
        assertEquals("Texto secreto", cifrado.decrypt(crypted));
        // Twenty thousand round trips on a parallel stream share the single instance, so any state
        // kept between calls would show up as a mismatch.
        assertTrue(IntStream.range(0, 20000).parallel().allMatch(i -> ("texto " + i).equals(cifrado.decrypt(cifrado.encrypt("texto " + i)))));
    }

    @Test
    void disposableManagerDisposesEachPushedObject() {
        final AtomicInteger disposed = new AtomicInteger();
        final DisposableManager manager = DisposableManager.getInstance();
        manager.push(disposed::incrementAndGet);
        // The null entry is expected to be skipped on cleanUp, so only the two counters run and
        // the count is 2.
        manager.push(null);
        manager.push(disposed::incrementAndGet);
        manager.cleanUp();
        assertEquals(2, disposed.get());
    }

    @Test
    void threadPoolsRunEveryTaskBeforeShutdownReturns() {
        final AtomicInteger done = new AtomicInteger();
        final Runnable task = () -> {
            try {
                // The sleep keeps tasks running when shutdown is called, so 10 is reached only if
                // each shutdown waits for the five tasks pushed to its pool.
                Thread.sleep(20);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
            done.incrementAndGet();
        };
        final Services services = new Services(2, 10);
        final ThreadService threadService = new ThreadService(2, 10);
        for (int i = 0; i < 5; i++) {
            services.push(task);
            threadService.push(task);
        }
        services.shutdown();
        threadService.shutdown();
        assertEquals(10, done.get());
    }
}
