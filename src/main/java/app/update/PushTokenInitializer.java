/*
 * Fetches the FirebaseMessaging token and attaches listeners that pass it to a mode-1
 * FileChooserCallback, which forwards it to the web page. Nothing is requested when no
 * FirebaseApp exists.
 */
package app.update;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dallenia.idriserp.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PushTokenInitializer implements Function0 {
    public final MainActivity activity;

    public PushTokenInitializer(MainActivity activity) {
        this.activity = activity;
    }

    private Object initPushToken() {
        MainActivity activity = this.activity;
        FileChooserCallback tokenCallback = new FileChooserCallback(activity, 1);
        if(!FirebaseApp.getApps(activity).isEmpty()) {
            FirebaseMessaging messaging;
            synchronized(FirebaseMessaging.class) {
                messaging = FirebaseMessaging.getInstance();
            }
            messaging.getToken().addOnSuccessListener(tokenCallback::invoke);
        }
        return Unit.INSTANCE;
    }

    @Override  // Function0.invoke
    public final Object invoke() {
        return this.initPushToken();
    }
}
