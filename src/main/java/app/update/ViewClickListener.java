/*
 * Single click listener whose kind chooses the action on target. Kind 0 hides MainActivity's
 * placeholder and reloads its WebView, kind 2 clears an r1.d text field, kind 3 calls u() on an
 * r1.j_2, and any other kind toggles password masking on a u_2 text view. Each branch casts
 * target, so target must have the type that kind expects.
 */
package app.update;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dallenia.idriserp.MainActivity;

import r1.u_2;

public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.kind) {
            case 0: {
                MainActivity activity = (MainActivity)this.target;
                View placeholder = activity.placeholderView;
                // 8 is View.GONE. MainWebViewClient shows the placeholder again if the reloaded
                // main frame fails.
                placeholder.setVisibility(8);
                WebView webView = activity.webView;
                webView.reload();
                return;
            }
            case 1: {
                ((com.google.android.material.datepicker.l_2)this.target).G();
                throw null;
            }
            case 2: {
                r1.d delegate = (r1.d)this.target;
                EditText editText = delegate.i;
                if(editText != null) {
                    Editable editable = editText.getText();
                    if(editable != null) {
                        editable.clear();
                    }
                    // q() runs whenever the field exists, even when its Editable is null and
                    // nothing was cleared.
                    delegate.q();
                }
                return;
            }
            case 3: {
                ((r1.j_2)this.target).u();
                return;
            }
            default: {
                u_2 delegate = (u_2)this.target;
                TextView textView = delegate.f;
                if(textView != null) {
                    // The caret position is saved before the transformation changes and restored
                    // after. A value of -1 means no selection, so it is not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    // Masked text becomes plain. Any other state, including a null method, becomes
                    // masked.
                    if(delegate.f != null && (delegate.f.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        delegate.f.setTransformationMethod(null);
                    }
                    else {
                        delegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if(selectionEnd >= 0) {
                        delegate.f.setSelection(selectionEnd);
                    }
                    delegate.q();
                }
                return;
            }
        }
    }
}
