/*
 * Stand-in for the lifecycle events UiTask type 7 sends.
 */
package androidx.lifecycle;

public enum l_2 {
    ON_PAUSE,
    ON_STOP
}
