/*
 * Holds a callback, a kind tag, an owner object, an enabled flag and a per-instance listener list.
 * The MainActivity constructor sets kind 0 and starts enabled, and the FragmentOwner constructor
 * sets kind 1 and starts disabled.
 */
package app.update;

import androidx.activity.ActivityCallback;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentOwner;

import com.dallenia.idriserp.MainActivity;

import java.util.concurrent.CopyOnWriteArrayList;

public final class CallbackHolder extends OnBackPressedCallback {

    public ActivityCallback callback;
    public int kind;
    public Object activity;
    public boolean enabled;
    /**
     * CopyOnWriteArrayList lets the list be iterated while listeners are added or removed.
     */
    public final CopyOnWriteArrayList listeners;

    public CallbackHolder(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        this.listeners = new CopyOnWriteArrayList<>();
    }

    public CallbackHolder(MainActivity act) {
        this(true);
        this.kind = 0;
        this.activity = act;
    }

    public CallbackHolder(FragmentOwner owner) {
        this(false);
        this.kind = 1;
        this.activity = owner;
    }

    /**
     * Kind 0: back goes back in the WebView's history; without history this callback steps aside
     * and the dispatcher lets the activity finish.
     */
    @Override
    public void handleOnBackPressed() {
        if (kind != 0) return;
        MainActivity act = (MainActivity) activity;
        if (act.webView.canGoBack()) {
            act.webView.goBack();
        } else {
            setEnabled(false);
            act.getOnBackPressedDispatcher().onBackPressed();
        }
    }
}
