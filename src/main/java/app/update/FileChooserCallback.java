/*
 * Routes asynchronous results back into MainActivity for permission requests, the web file
 * chooser, camera capture and push-token delivery, with one class whose int mode picks the branch.
 * Through onActivityResult, mode 0 passes a permission map to the pending
 * PermissionResultHandler, mode 2 turns an activity result into picked Uris, and any other mode
 * pairs a Boolean capture result with activity.pendingUri. Through invoke, mode 1 sends a token
 * string into the WebView, mode 4 prints the page when it posts 'print', and any other mode
 * handles a camera-permission map by creating a capture file and launching activity.fileLauncher.
 * Each branch that ends a file pick clears activity.filePathCallback after using it.
 */
package app.update;

import update.PermissionResultHandler;
import update.UiTask;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import com.dallenia.idriserp.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The mode is fixed at construction. DialogClickListener creates mode 5 for the camera request,
 * and PushTokenInitializer creates mode 1 for the token.
 */
public final class FileChooserCallback implements ActivityResultCallback, Function1 {
    public final int mode;
    public final MainActivity activity;

    public FileChooserCallback(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * Only a value equal to Boolean.TRUE for the CAMERA key counts as a grant; a missing key or
     * false takes the denial branch at the end.
     */
    private Unit onCameraPermission(Map granted) {
        MainActivity activity = this.activity;
        if(Boolean.TRUE.equals(granted.get("android.permission.CAMERA"))) {
            File capturesDir = new File(activity.getCacheDir(), "captures");
            capturesDir.mkdirs();
            // listFiles returns null when the directory cannot be listed, and in that case cleanup
            // is skipped but the capture still goes ahead.
            File[] files = capturesDir.listFiles();
            if(files != null) {
                // Remove captures older than one day
                ArrayList staleFiles = new ArrayList();
                for(File file: files) {
                    // The cutoff is now minus 86,400,000 ms. A file last modified 25 hours ago is
                    // collected, and one modified 23 hours ago is kept. Deletion happens in a
                    // second loop after the scan.
                    if(file.lastModified() < System.currentTimeMillis() - 24L * 3600L * 1000L) {
                        staleFiles.add(file);
                    }
                }
                for(Object staleFile: staleFiles) {
                    ((File)staleFile).delete();
                }
            }
            // The name carries the current millisecond, so repeated captures get distinct files
            // unless two fall in the same millisecond.
            File photoFile = new File(capturesDir, "photo-" + System.currentTimeMillis() + ".jpg");
            String packageName = activity.getPackageName();
            // The root match below needs the canonical path. An IOException leaves it null, and
            // that case fails here instead of building a wrong Uri.
            {
                // Picks the longest root whose path, plus "/", prefixes the file path. Given roots
                // /x/cache and /x/cache/captures, the second wins. The added "/" stops /x/cache2
                // from matching /x/cache.
                // Drops the root prefix and its separator. For example, root /x/cache and file
                // /x/cache/captures/photo-1.jpg give captures/photo-1.jpg. If the root already
                // ends in "/", no extra character is skipped.
                Uri uri = FileProvider.getUriForFile(activity, packageName + ".files", photoFile);
                // Set before launch so onActivityResult's default branch reports this Uri when the
                // capture result comes back.
                activity.pendingUri = uri;
                try {
                    ActivityResultLauncher launcher = activity.fileLauncher;
                    launcher.launch(uri);
                }
                catch(ActivityNotFoundException e) {
                    // With no camera handler, the waiting chooser is answered with null and
                    // cleared, so the page is not left pending.
                    ValueCallback callback = activity.filePathCallback;
                    if(callback != null) {
                        callback.onReceiveValue(null);
                    }
                    activity.filePathCallback = null;
                    String message = activity.getString(0x7F1000B2);
                    Toast.makeText(activity, message, 1).show();
                }
                // No configured root contains the file, so no content Uri can be built and this
                // throws.
            }
        }
        else {
            String message = activity.getString(0x7F1000BA);
            Toast.makeText(activity, message, 1).show();
            ValueCallback callback = activity.filePathCallback;
            if(callback != null) {
                callback.onReceiveValue(null);
            }
            activity.filePathCallback = null;
        }
        return Unit.INSTANCE;
    }

    private Object sendPushToken(String token) {
        MainActivity activity = this.activity;
        WebView webView = activity.webView;
        // JSONObject.quote wraps the token in quotes and escapes it, so it lands in the script as
        // a single string literal.
        String quotedToken = JSONObject.quote(token);
        String model = Build.MODEL;
        if(model == null) {
            // A null model gives the label "Android app · phone".
            model = "phone";
        }
        // The window.idrisPushToken && guard makes pages without that function ignore the call.
        webView.evaluateJavascript("window.idrisPushToken && idrisPushToken(" + quotedToken + ", " + JSONObject.quote("Android app · " + model) + ')', null);
        return Unit.INSTANCE;
    }

    @Override  // ActivityResultCallback.onActivityResult
    public void onActivityResult(Object object) {
        switch(this.mode) {
            case 0: {
                MainActivity activity = this.activity;
                Map result = (Map)object;
                PermissionResultHandler request = activity.permissionRequest;
                if(request != null) {
                    // The whole result map goes to the request. The slot is cleared even when no
                    // request was pending.
                    request.onResult(result);
                }
                activity.permissionRequest = null;
                return;
            }
            case 2: {
                ActivityResult activityResult = (ActivityResult)object;
                MainActivity activity = this.activity;
                Intent data = activityResult.getData();
                Uri[] uris = null;
                // -1 is Activity.RESULT_OK. Any other code, or missing data, leaves uris null,
                // which WebView's file chooser treats as a cancel.
                if(activityResult.getResultCode() == -1 && data != null) {
                    ClipData clipData = data.getClipData();
                    // A multi-select result arrives as ClipData, and a single pick arrives as
                    // getData. An item without a Uri leaves a null entry in the array.
                    if(clipData == null) {
                        Uri uri = data.getData();
                        if(uri != null) {
                            uris = new Uri[]{uri};
                        }
                    }
                    else {
                        int itemCount = clipData.getItemCount();
                        Uri[] clipUris = new Uri[itemCount];
                        for(int i = 0; i < itemCount; ++i) {
                            clipUris[i] = clipData.getItemAt(i).getUri();
                        }
                        uris = clipUris;
                    }
                }
                ValueCallback callback = activity.filePathCallback;
                if(callback != null) {
                    callback.onReceiveValue(uris);
                }
                activity.filePathCallback = null;
                return;
            }
            default: {
                MainActivity activity = this.activity;
                boolean success = ((Boolean)object).booleanValue();
                ValueCallback callback = activity.filePathCallback;
                if(callback != null) {
                    Uri uri = activity.pendingUri;
                    Uri[] uris = null;
                    // The capture reports its Uri only if it succeeded and pendingUri was set;
                    // otherwise the callback gets null.
                    if(success && uri != null) {
                        uris = new Uri[]{uri};
                    }
                    callback.onReceiveValue(uris);
                }
                activity.filePathCallback = null;
                return;
            }
        }
    }

    @Override  // Function1.invoke
    public Object invoke(Object object) {
        // Mode 1 is the push token and mode 4 a page message; every other mode, including 5, is
        // treated as a camera-permission result.
        switch(this.mode) {
            case 1: {
                return this.sendPushToken(((String)object));
            }
            case 4: {
                // The page's window.print posts 'print' through the IdrisApp listener.
                if("print".equals(object)) {
                    this.activity.runOnUiThread(new UiTask(2, this.activity));
                }
                return Unit.INSTANCE;
            }
            default: {
                return this.onCameraPermission(((Map)object));
            }
        }
    }
}
