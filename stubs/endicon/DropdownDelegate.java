/*
 * Stand-in for the dropdown end icon that ViewClickListener's kind 3 opens and UiTask type 12 updates.
 */
package endicon;

import android.widget.AutoCompleteTextView;

public class DropdownDelegate {
    public AutoCompleteTextView dropdown;
    public boolean popupShown;

    public void showHideDropdown() {
    }

    public void updateIcon(boolean shown) {
    }
}
