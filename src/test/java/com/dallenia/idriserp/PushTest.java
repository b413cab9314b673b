/*
 * Feeds FCM messages into PushService and checks the notifications it posts, plus how a push token
 * reaches the page. The receive helper builds a RemoteMessage from key/value strings, runs it
 * through onMessageReceived on a fresh service, and returns every notification the
 * NotificationManager holds.
 */
package com.dallenia.idriserp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import app.update.FileChooserCallback;
import app.update.PushTokenInitializer;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Arguments are read in key/value pairs; an odd count reads past the end of the array.
     */
    private static List<Notification> receive(String... keysAndValues) {
        Bundle extras = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            extras.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        PushService service = Robolectric.setupService(PushService.class);
        service.onMessageReceived(new RemoteMessage(extras));
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void dataMessageOpensTheAppAtItsUrl() {
        // The title and body fill the text and big text, the tag becomes the group, and the url
        // becomes the data of the VIEW intent that opens MainActivity.
        List<Notification> posted = receive("from", "123", "title", "Invoice approved", "body", "INV-7 is approved",
                "url", "https://portal.example/invoices/7", "tag", "invoices");
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("erp", notification.getChannelId());
        assertEquals("Invoice approved", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("INV-7 is approved", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("INV-7 is approved", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("invoices", notification.getGroup());
        // Auto-cancel removes the notification when it is tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://portal.example/invoices/7", open.getDataString());
    }

    @Test
    public void notificationPayloadGivesTitleAndBody() {
        // The gcm.n.* keys form a notification payload; with no url the opening intent carries no
        // data.
        List<Notification> posted = receive("gcm.n.e", "1", "gcm.n.title", "Stock low", "gcm.n.body", "Item 42");
        assertEquals(1, posted.size());
        assertEquals("Stock low", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Item 42", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(null, open.getData());
    }

    @Test
    public void messageWithoutTitlePostsNothing() {
        // A body and url without a title post no notification.
        assertTrue(receive("body", "no title here", "url", "https://portal.example/").isEmpty());
    }

    @Test
    public void tokenIsHandedToThePage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without Firebase configuration no FirebaseApp exists and nothing is asked.
        new PushTokenInitializer(activity).invoke();
        // The token, which contains a double quote, must reach the page JSON-quoted so the string
        // literal stays intact. It is passed with a label built from the device model, and the
        // call runs only if the page defines idrisPushToken.
        new FileChooserCallback(activity, 1).invoke("tok\"en");
        assertEquals("window.idrisPushToken && idrisPushToken(" + JSONObject.quote("tok\"en") + ", "
                + JSONObject.quote("Android app · " + Build.MODEL) + ")", shadowOf(activity.webView).getLastEvaluatedJavascript());
    }
}
