/*
 * Stand-in for the event handler AppUpdater's auto-init path subscribes.
 */
package handlers;

public class EventCallback {
    public final int kind;

    public EventCallback(int kind) {
        this.kind = kind;
    }
}
