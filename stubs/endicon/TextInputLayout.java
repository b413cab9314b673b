/*
 * Stand-in for the text input layout UiTask type 13 lays out again, with its input frame.
 */
package endicon;

import android.view.View;

public class TextInputLayout {
    public View i;
}
