/*
 * Stand-in for the process lifecycle owner UiTask type 7 dispatches for.
 */
package androidx.lifecycle;

public class ProcessLifecycleTracker implements LifecycleOwner {
    public final LifecycleRegistry registry = new LifecycleRegistry(this);
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent;
    public boolean stopSent;

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
