/*
 * Stand-in for the password-toggle end icon ViewClickListener's other kinds work on; the app has no text field.
 */
package r1;

import android.widget.EditText;

public class u_2 {
    public EditText f;

    public void q() {
    }
}
