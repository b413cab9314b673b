/*
 * Stand-in for the subscriber AppUpdater's second constructor takes.
 */
package events;

public interface EventSubscriber {
}
