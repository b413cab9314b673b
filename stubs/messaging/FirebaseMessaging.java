/*
 * Stand-in for the messaging instance AppUpdater's second constructor takes, with the app it reads; the app never builds one.
 */
package messaging;

public class FirebaseMessaging {
    public MessagingApp firebaseApp;
}
