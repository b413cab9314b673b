/*
 * Turns each incoming push message into a notification that opens MainActivity. The data map is
 * built lazily from the message's string extras, and the title and body come from that map or else
 * from the notification payload; a message without any title posts nothing. The notification goes
 * on the "erp" channel, and when a url is present the intent becomes a VIEW of it, which
 * MainActivity then filters.
 */
package com.dallenia.idriserp;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class PushService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // Build the data map from the string extras, skipping reserved keys
        Map<String, String> data = message.getData();
        Intrinsics.checkNotNullExpressionValue(data, "getData(...)");
        // The data title wins. Otherwise the notification payload is built once when it is in
        // the extras, and if it has no title either, the method returns without posting.
        String title = (String) data.get("title");
        if (title == null) {
            RemoteMessage.Notification titleNotification = message.getNotification();
            title = titleNotification != null ? titleNotification.getTitle() : null;
            if (title == null) {
                return;
            }
        }
        String body = (String) data.get("body");
        if (body == null) {
            RemoteMessage.Notification bodyNotification = message.getNotification();
            // Falls back to the payload body, and to "" when there is none.
            body = (bodyNotification == null || (body = bodyNotification.getBody()) == null) ? "" : body;
        }
        String url = (String) data.get("url");
        String tag = (String) data.get("tag");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
        // The channel is created only the first time, with importance 4 (IMPORTANCE_HIGH).
        if (notificationManager.getNotificationChannel("erp") == null) {
            notificationManager.createNotificationChannel(new NotificationChannel("erp", getString(R.string.push_channel_name), 4));
        }
        Intent intent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intrinsics.checkNotNullExpressionValue(intent, "addFlags(...)");
        // Only a non-empty url adds the VIEW action and data. MainActivity still checks its scheme
        // and host before loading it.
        if (url != null && url.length() != 0) {
            intent.setAction("android.intent.action.VIEW").setData(Uri.parse(url));
        }
        // The time modulo Integer.MAX_VALUE always fits a non-negative int. It serves as both the
        // PendingIntent request code and the id passed to notify, so successive notifications
        // keep separate intents.
        int notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "erp");
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(-14326805);
        builder.setContentTitle(title);
        builder.setContentText(body);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(body);
        builder.setStyle(style);
        builder.setPriority(1);
        builder.setAutoCancel(true);
        builder.setGroup(tag);
        builder.setContentIntent(PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Notification notification = builder.build();
        Intrinsics.checkNotNullExpressionValue(notification, "build(...)");
        // Any failure while posting is ignored, so a message that cannot be shown is dropped.
        try {
            NotificationManagerCompat.from(this).notify(notificationId, notification);
        } catch (Throwable unused) {
        }
    }

    @Override
    public final void onNewToken(String token) {
        Intrinsics.checkNotNullParameter(token, "token");
    }
}
