/*
 * Stand-in for the password-toggle end icon ViewClickListener's other kinds work on; the app has no text field.
 */
package endicon;

import android.widget.EditText;

public class PasswordToggleDelegate {
    public EditText editText;

    public void refresh() {
    }
}
