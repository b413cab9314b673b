/*
 * Drives the in-app updater end to end under Robolectric. Each test serves a temporary folder
 * through UpdateServer, writes a release description with publish, then starts MainActivity, which
 * checks on resume. It pumps the main looper while background work finishes. The tests then read
 * the offer dialog, the "updates" preferences (checked, required, waiting), the package installer
 * sessions and toasts. Install results come back through the PendingIntent the session was
 * committed with, so the later steps follow the order: download, verify, commit, status broadcast,
 * resume.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.dallenia.idriserp.InstallReceiver;
import com.dallenia.idriserp.MainActivity;
import com.dallenia.idriserp.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.UpdateServer;
import update.AppUpdater;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Both the served APK and the digest from sha256() are built from these bytes, so a correct
     * hash matches the download exactly.
     */
    private final byte[] apk = "the new release".getBytes(StandardCharsets.UTF_8);
    private UpdateServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void serve() throws Exception {
        // The release URL written by publish points at android/idris-erp.apk under the served
        // root, so the file is placed there.
        new File(folder.getRoot(), "android").mkdirs();
        Files.write(new File(folder.getRoot(), "android/idris-erp.apk").toPath(), apk);
        server = new UpdateServer(folder.getRoot().toPath());
    }

    @After
    public void stop() {
        // Each test builds its own server in serve, so each one is closed here.
        server.close();
    }

    /**
     * Writes version.json for the next check. The name is "1." plus the code, so publish(4, …)
     * offers 1.4, and a null sha256 leaves that field out to make the description incomplete.
     */
    private void publish(int code, int minCode, String sha256) throws Exception {
        JSONObject release = new JSONObject().put("versionCode", code).put("versionName", "1." + code)
                .put("apk", "https://updates.example/android/idris-erp.apk").put("size", apk.length)
                .put("notes", "Faster reports").put("minVersionCode", minCode);
        if (sha256 != null) release.put("sha256", sha256);
        Files.writeString(new File(folder.getRoot(), "android/version.json").toPath(), release.toString());
    }

    private String sha256() throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk));
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("updates", Context.MODE_PRIVATE);
    }

    /**
     * Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each round so that
     * work posted from background threads runs; the final assertion fails the test if the
     * condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Starts the app, which checks for an update on resume, and waits for the check to end. */
    private AppUpdater startAndCheck() throws InterruptedException {
        // The controller is kept so later steps can pause and resume the same activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppUpdater updater = controller.get().updater;
        waitFor(() -> !updater.getChecking());
        return updater;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private AlertDialog offered() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerReleaseIsOfferedAndTheCheckSaved() throws Exception {
        publish(4, 0, sha256());
        long before = System.currentTimeMillis();
        AppUpdater updater = startAndCheck();
        AlertDialog dialog = offered();
        assertTrue(dialog.isShowing());
        // The updater keeps the dialog it shows, so the same instance must come back.
        assertSame(dialog, updater.getMessaging());
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Name and notes are joined by a blank line: code 4 gives "1.4", then the notes.
        assertEquals("1.4\n\nFaster reports", text(dialog, android.R.id.message));
        // The stored check time must not precede the time taken before startup.
        assertTrue(prefs().getLong("checked", 0) >= before);
        // A minVersionCode of 0 is stored as given; the -1 default shows the key was actually
        // written.
        assertEquals(0, prefs().getInt("required", -1));
    }

    @Test
    public void requiredReleaseCannotBePutOff() throws Exception {
        // With minVersionCode 4 the test expects a dialog that cannot be cancelled, no negative
        // button, and 4 stored under required.
        publish(5, 4, sha256());
        startAndCheck();
        AlertDialog dialog = offered();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(4, prefs().getInt("required", 0));
    }

    @Test
    public void sameVersionOrBadDescriptionOffersNothing() throws Exception {
        // Code 3 brings no offer, while code 4 does in the other tests.
        publish(3, 0, sha256());
        AppUpdater updater = startAndCheck();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(updater.getMessaging());

        // Code 4 without a sha256 field: this description is expected to be rejected.
        publish(4, 0, null);
        // The first check stored its time; clearing it makes the next start check again instead of
        // skipping because no check is due.
        prefs().edit().clear().commit();
        updater = startAndCheck();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(updater.getMessaging());
        // A rejected description leaves no check time behind.
        assertEquals(0L, prefs().getLong("checked", 0));
    }

    @Test
    public void checkThatIsNotDueFetchesNothing() {
        // A check time of now means no check is due, so none is running straight after setup.
        prefs().edit().putLong("checked", System.currentTimeMillis()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(activity.updater.getChecking());
    }

    private MainActivity acceptOffer(String sha256) throws Exception {
        publish(4, 0, sha256);
        startAndCheck();
        // Accepting starts the download; idling runs what the click posted.
        offered().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void verifiedDownloadIsInstalledAndTheConfirmationShown() throws Exception {
        // Lets the app install directly instead of asking for the permission first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity activity = acceptOffer(sha256());
        PackageInstaller installer = activity.getPackageManager().getPackageInstaller();
        // Waits for the installer session that follows the download.
        waitFor(() -> !installer.getAllSessions().isEmpty());
        // The downloaded file in the cache must be byte-for-byte the served APK.
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(new File(activity.getCacheDir(), "updates/idris-erp.apk").toPath())));
        int session = installer.getAllSessions().get(0).getSessionId();
        // A status receiver on the session's shadow shows the session was committed with a result
        // target.
        assertNotNull(ReflectionHelpers.getField(Shadow.extract(installer.openSession(session)), "statusReceiver"));
        // The system answers through the PendingIntent that the session was committed with.
        PendingIntent result = PendingIntent.getBroadcast(activity, session, new Intent(activity, InstallReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);

        // The activity is paused first, so the pending-user-action result arrives while the app is
        // in the background and must be held in AppUpdater.pendingInstall.
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        controller.pause();
        result.send(activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION)
                .putExtra(Intent.EXTRA_INTENT, confirm));
        ShadowLooper.idleMainLooper();
        assertSame(confirm, AppUpdater.pendingInstall);
        // Resuming launches the held confirmation and clears it.
        controller.resume();
        assertNull(AppUpdater.pendingInstall);
        assertEquals("android.content.pm.action.CONFIRM_INSTALL", shadowOf(activity).getNextStartedActivity().getAction());

        // A failure status is expected to become a toast built from install_failed and the
        // system's status message.
        result.send(activity, 0, new Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_CONFLICT)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, "conflict"));
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.install_failed, "conflict"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongHashIsReportedAndNothingInstalled() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // Replaces the first two hex digits of the real digest before publishing.
        MainActivity activity = acceptOffer("00" + sha256().substring(2));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is showing during the download; its title is compared with a
        // resource fetched by raw id.
        assertEquals(activity.getString(0x7F1000CB), text(progress, androidx.appcompat.R.id.alertTitle));
        // Waits for the dialog to close after verification; only then are the toast and the
        // sessions checked.
        waitFor(() -> !progress.isShowing());
        assertEquals("Hash SHA-256 non concordant", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getPackageManager().getPackageInstaller().getAllSessions().isEmpty());
    }

    @Test
    public void withoutInstallPermissionTheApkWaitsForIt() throws Exception {
        // Without install permission, the verified APK waits and a value is stored under waiting.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        MainActivity activity = acceptOffer(sha256());
        waitFor(() -> prefs().getString("waiting", null) != null);
        AlertDialog ask = offered();
        assertEquals(activity.getString(R.string.install_perm_required), text(ask, android.R.id.message));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's positive button must open the unknown-sources settings page for the app's
        // own package.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.dallenia.idriserp", settings.getDataString());

        // Granting the permission and coming back to the app installs the waiting APK and clears
        // the key.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        controller.pause().resume();
        assertNull(prefs().getString("waiting", null));
        assertEquals(1, activity.getPackageManager().getPackageInstaller().getAllSessions().size());
    }

    @Test
    public void laterButtonForgetsTheWaitingApk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        acceptOffer(sha256());
        waitFor(() -> prefs().getString("waiting", null) != null);
        // Declining the permission dialog drops the waiting entry.
        offered().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(prefs().getString("waiting", null));
    }
}
