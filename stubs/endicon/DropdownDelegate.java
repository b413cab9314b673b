/*
 * Stand-in for the dropdown end icon UiTask type 12 updates.
 */
package endicon;

import android.widget.AutoCompleteTextView;

public class DropdownDelegate {
    public AutoCompleteTextView dropdown;
    public boolean popupShown;

    public void updateIcon(boolean shown) {
    }
}
