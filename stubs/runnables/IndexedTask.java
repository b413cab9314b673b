/*
 * Stand-in for the runnable wrapper UiTask type 14 queues.
 */
package runnables;

public class IndexedTask implements Runnable {
    public final int type;
    public final Object arg;

    public IndexedTask(int type, Object arg) {
        this.type = type;
        this.arg = arg;
    }

    @Override
    public void run() {
    }
}
