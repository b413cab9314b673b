/*
 * Stand-in for the string queue saved by UiTask type 0; the app keeps no such queue.
 */
package update;

public class PreferencesQueue {
    public Object queue;
    public Object prefs;
    public Object queueName;
    public Object separator;
}
