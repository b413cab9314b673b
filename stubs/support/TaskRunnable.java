/*
 * Stand-in for the runnables UiTask's recreate branch posts below API 28.
 */
package support;

public class TaskRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int type;
    public final boolean flag;

    public TaskRunnable(Object first, Object second, int type, boolean flag) {
        this.first = first;
        this.second = second;
        this.type = type;
        this.flag = flag;
    }

    @Override
    public void run() {
    }
}
