/*
 * Stand-in for the event bus AppUpdater's auto-init path subscribes to.
 */
package bus;

import handlers.EventCallback;

public interface EventHub {
    void subscribe(EventCallback callback);
}
