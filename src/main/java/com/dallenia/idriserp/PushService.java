/*
 * Turns each incoming push message into a notification that opens MainActivity. The data map is
 * built lazily from the message's string extras, and the title and body come from that map or else
 * from the notification payload; a message without any title posts nothing. The notification goes
 * on the "erp" channel, and when a url is present the intent becomes a VIEW of it, which
 * MainActivity then filters.
 */
package com.dallenia.idriserp;

import P1.l_2;
import P1.y_2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import f2.c_2;

import i0.h;

import n.f_2;
import n.j_2;

import y.s_2;

public final class PushService extends FirebaseMessagingService {

    @Override
    public final void onMessageReceived(y_2 message) {
        // Build the data map from the string extras, skipping reserved keys
        if (message.g == null) {
            BaseBundle extras = message.f;
            f_2 collected = new f_2(0);
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    String text = (String) value;
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                            && !key.equals("message_type") && !key.equals("collapse_key")) {
                        collected.put(key, text);
                    }
                }
            }
            message.g = collected;
        }
        j_2 data = message.g;
        c_2.d(data, "getData(...)");
        // The data title wins. Otherwise the notification payload is built once when h.J accepts
        // the extras, and if it has no title either, the method returns without posting.
        String str = (String) data.get("title");
        if (str == null) {
            Bundle extras = message.f;
            if (message.h == null && h.J(extras)) {
                message.h = new l_2(new h(extras));
            }
            l_2 titleNotification = message.h;
            str = titleNotification != null ? (String) titleNotification.a : null;
            if (str == null) {
                return;
            }
        }
        String str2 = (String) data.get("body");
        if (str2 == null) {
            Bundle extras2 = message.f;
            if (message.h == null && h.J(extras2)) {
                message.h = new l_2(new h(extras2));
            }
            l_2 bodyNotification = message.h;
            // Falls back to the payload body, and to "" when there is none.
            str2 = (bodyNotification == null || (str2 = (String) bodyNotification.b) == null) ? "" : str2;
        }
        String str3 = (String) data.get("url");
        String str4 = (String) data.get("tag");
        NotificationManager notificationManager = (NotificationManager) getSystemService(NotificationManager.class);
        // The channel is created only the first time, with importance 4 (IMPORTANCE_HIGH).
        if (notificationManager.getNotificationChannel("erp") == null) {
            notificationManager.createNotificationChannel(new NotificationChannel("erp", getString(R.string.push_channel_name), 4));
        }
        Intent addFlags = new Intent(this, (Class<?>) MainActivity.class).addFlags(335544320);
        c_2.d(addFlags, "addFlags(...)");
        // Only a non-empty url adds the VIEW action and data. MainActivity still checks its scheme
        // and host before loading it.
        if (str3 != null && str3.length() != 0) {
            addFlags.setAction("android.intent.action.VIEW").setData(Uri.parse(str3));
        }
        // The time modulo Integer.MAX_VALUE always fits a non-negative int. It serves as both the
        // PendingIntent request code and the id passed to s_2(this).a, so successive notifications
        // keep separate intents.
        int currentTimeMillis = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
        y.l_2 builder = new y.l_2(this, "erp");
        builder.t.icon = R.drawable.ic_notification;
        builder.p = -14326805;
        builder.e = y.l_2.b(str);
        builder.f = y.l_2.b(str2);
        y.j_2 style = new y.j_2();
        style.b = y.l_2.b(str2);
        builder.e(style);
        builder.j = 1;
        builder.c(true);
        builder.m = str4;
        builder.g = PendingIntent.getActivity(this, currentTimeMillis, addFlags, 201326592);
        Notification notification = builder.a();
        c_2.d(notification, "build(...)");
        // Any failure while posting is ignored, so a message that cannot be shown is dropped.
        try {
            new s_2(this).a(currentTimeMillis, notification);
        } catch (Throwable unused) {
        }
    }

    @Override
    public final void onNewToken(String str) {
        c_2.e(str, "token");
    }
}
