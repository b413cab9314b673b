/*
 * Stand-in for the holder of a one-shot runnable that UiTask type 4 runs.
 */
package androidx.activity;

public class RunnableHolder {
    public Runnable runnable;
}
