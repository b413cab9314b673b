/*
 * Single click listener whose kind chooses the action on target. Kind 0 hides MainActivity's
 * placeholder and reloads its WebView, kind 2 clears an endicon.ClearTextDelegate text field,
 * kind 3 calls showHideDropdown() on an endicon.DropdownDelegate, and any other kind toggles
 * password masking on a PasswordToggleDelegate text view. Each branch casts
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

import endicon.PasswordToggleDelegate;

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
                endicon.ClearTextDelegate delegate = (endicon.ClearTextDelegate)this.target;
                EditText editText = delegate.editText;
                if(editText != null) {
                    Editable editable = editText.getText();
                    if(editable != null) {
                        editable.clear();
                    }
                    // refresh() runs whenever the field exists, even when its Editable is null and
                    // nothing was cleared.
                    delegate.refresh();
                }
                return;
            }
            case 3: {
                ((endicon.DropdownDelegate)this.target).showHideDropdown();
                return;
            }
            default: {
                PasswordToggleDelegate delegate = (PasswordToggleDelegate)this.target;
                TextView textView = delegate.editText;
                if(textView != null) {
                    // The caret position is saved before the transformation changes and restored
                    // after. A value of -1 means no selection, so it is not restored.
                    int selectionEnd = textView.getSelectionEnd();
                    // Masked text becomes plain. Any other state, including a null method, becomes
                    // masked.
                    if(delegate.editText != null && (delegate.editText.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        delegate.editText.setTransformationMethod(null);
                    }
                    else {
                        delegate.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if(selectionEnd >= 0) {
                        delegate.editText.setSelection(selectionEnd);
                    }
                    delegate.refresh();
                }
                return;
            }
        }
    }
}
