/*
 * Fetches the FirebaseMessaging token and attaches listeners that pass it to a mode-1
 * FileChooserCallback, which forwards it to the web page. Nothing is requested when u1.f_2.b() is
 * empty.
 */
package app.update;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dallenia.idriserp.MainActivity;

import V1.Unit;

public final class PushTokenInitializer implements e2.a_2 {
    public final MainActivity activity;

    public PushTokenInitializer(MainActivity activity) {
        this.activity = activity;
    }

    private Object initPushToken() {
        MainActivity activity = this.activity;
        boolean z = MainActivity.isResumed;
        FileChooserCallback tokenCallback = new FileChooserCallback(activity, 1);
        if(!u1.f_2.b().isEmpty()) {
            R1.c_2 store = FirebaseMessaging.k;
            FirebaseMessaging messaging;
            synchronized(FirebaseMessaging.class) {
                messaging = FirebaseMessaging.getInstance(u1.f_2.c());
            }
            R0.i_2 taskSource = new R0.i_2();
            // The token work runs on messaging.f and completes taskSource. The listeners chain
            // tokenCallback inside tokenListener inside successListener, and are attached to task
            // with R0.j_2.a.
            messaging.f.execute(new A.l_2(messaging, taskSource, 1));
            R0.o_2 task = taskSource.a;
            M.a_2 tokenListener = new M.a_2(5, tokenCallback);
            M.a_2 successListener = new M.a_2(6, tokenListener);
            task.b(R0.j_2.a, successListener);
        }
        return Unit.INSTANCE;
    }

    @Override  // e2.a_2
    public final Object a() {
        return this.initPushToken();
    }
}
