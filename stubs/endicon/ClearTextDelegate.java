/*
 * Stand-in for the clear-text end icon that ViewClickListener's kind 2 clears and UiTask type 11 animates.
 */
package endicon;

import android.widget.EditText;

public class ClearTextDelegate {
    public EditText editText;

    public void refresh() {
    }

    public void animateIcon(boolean show) {
    }
}
