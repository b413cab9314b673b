/*
 * Stand-in for the clear-text end icon ViewClickListener's kind 2 works on; the app has no text field.
 */
package r1;

import android.widget.EditText;

public class d {
    public EditText i;

    public void q() {
    }
}
