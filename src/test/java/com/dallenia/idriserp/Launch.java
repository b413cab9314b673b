/*
 * Runs the app once the way a user opens it and dumps what it shows. It can serve an update folder
 * and pass a deep link, then waits for the update check. It prints the loaded URL, the user agent,
 * the visible view tree and any dialog message, and saves a picture of the window.
 */
package com.dallenia.idriserp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.UpdateServer;

/**
 * Starts the app under Robolectric the way a user does (see README): mvn -B test -Dtest=Launch
 * [-Durl=deep link] [-Dupdates=folder served as https://updates.example/].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        String url = System.getProperty("url");
        String updates = System.getProperty("updates");
        // Both properties are optional: no updates folder means no server, and no url means a null
        // launch intent, the plain start.
        UpdateServer server = updates == null ? null : new UpdateServer(Paths.get(updates).toAbsolutePath());
        Intent intent = url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits at most 100 rounds of 50 ms (about 5 s) for the update check, idling the main
        // looper so its results reach the UI.
        for (int i = 0; i < 100 && activity.updater.getChecking(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("URL loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("User agent: " + activity.webView.getSettings().getUserAgentString());
        printVisible(activity.findViewById(R.id.root), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog shown: " + ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText());
        }
        View window = activity.getWindow().getDecorView();
        // The decor view is drawn into an ARGB bitmap at its laid-out size; NATIVE graphics mode
        // gives real pixels. Writing the PNG needs the target folder to exist.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window picture: target/app.png");
        if (server != null) server.close();
    }

    private static void printVisible(View view, String indent) {
        // Views that are not VISIBLE are skipped along with all their children; each level adds
        // two spaces of indent, and views without an id print no name.
        if (view.getVisibility() != View.VISIBLE) return;
        String name = view.getId() == View.NO_ID ? "" : " " + view.getResources().getResourceEntryName(view.getId());
        System.out.println("Visible: " + indent + view.getClass().getSimpleName() + name);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printVisible(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
