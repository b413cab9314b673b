/*
 * Stand-in for the data-collection setting AppUpdater's auto-init path falls back to.
 */
package settings;

public class CollectionSettings {
    public boolean enabled;
}
