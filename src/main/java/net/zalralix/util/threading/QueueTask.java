/*
 * Single-method contract for a unit of work run through doTask.
 */
package net.zalralix.util.threading;

public interface QueueTask {
    void doTask();
}
