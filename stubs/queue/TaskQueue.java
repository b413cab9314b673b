/*
 * Stand-in for the executor UiTask type 14 queues on.
 */
package queue;

public interface TaskQueue {
    void enqueue(Runnable task);
}
