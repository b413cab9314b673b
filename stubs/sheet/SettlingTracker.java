/*
 * Stand-in for the side sheet settling runnable state UiTask type 10 reads.
 */
package sheet;

public class SettlingTracker {
    public boolean posted;
    public Object behavior;
    public int targetState;

    public void continueSettling(int state) {
    }
}
