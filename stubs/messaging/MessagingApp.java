/*
 * Stand-in for the Firebase app state that AppUpdater's auto-init methods read.
 */
package messaging;

import android.content.Context;

import com.google.firebase.inject.Provider;

public class MessagingApp {
    public Context context;
    public Provider<Object> settingsProvider;

    public void ensureActive() {
    }
}
