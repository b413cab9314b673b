/*
 * Stand-in for the clear-text end icon UiTask type 11 animates.
 */
package endicon;

public class ClearTextDelegate {
    public void animateIcon(boolean show) {
    }
}
