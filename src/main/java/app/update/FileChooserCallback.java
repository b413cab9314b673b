/*
 * Routes asynchronous results back into MainActivity for permission requests, the web file
 * chooser, camera capture and push-token delivery, with one class whose int mode picks the branch.
 * Through f, mode 0 passes a permission map to the pending PermissionRequest, mode 2 turns an
 * activity result into picked Uris, and any other mode pairs a Boolean capture result with
 * activity.pendingUri. Through b, mode 1 sends a token string into the WebView, and any other mode
 * handles a camera-permission map by creating a capture file and launching activity.fileLauncher.
 * Each branch that ends a file pick clears activity.filePathCallback after using it.
 */
package app.update;

import update.PermissionRequest;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.dallenia.idriserp.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import V1.Unit;

/**
 * The mode is fixed at construction. DialogClickListener creates mode 5 for the camera request,
 * and PushTokenInitializer creates mode 1 for the token.
 */
public final class FileChooserCallback implements c.b_2, e2.l_2 {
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
        boolean z = MainActivity.isResumed;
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
            // As used below, pathStrategy.a is the authority for the content Uri and
            // pathStrategy.b maps each root name to its directory.
            z.b_2 pathStrategy = FileProvider.c(activity, packageName + ".files");
            String canonicalPath = null;
            try {
                canonicalPath = photoFile.getCanonicalPath();
            }
            catch(IOException ignored) {
            }
            // The root match below needs the canonical path. An IOException leaves it null, and
            // that case fails here instead of building a wrong Uri.
            if(canonicalPath == null) {
                throw new IllegalArgumentException("Failed to resolve canonical path for " + photoFile);
            }
            Map.Entry bestRoot = null;
            for(Object object: pathStrategy.b.entrySet()) {
                String rootPath = ((File)((Map.Entry)object).getValue()).getPath();
                // Picks the longest root whose path, plus "/", prefixes the file path. Given roots
                // /x/cache and /x/cache/captures, the second wins. The added "/" stops /x/cache2
                // from matching /x/cache.
                if(FileProvider.a(canonicalPath).startsWith(FileProvider.a(rootPath) + "/") && (bestRoot == null || rootPath.length() > ((File)bestRoot.getValue()).getPath().length())) {
                    bestRoot = (Map.Entry)object;
                }
            }
            if(bestRoot != null) {
                String rootPath = ((File)bestRoot.getValue()).getPath();
                // Drops the root prefix and its separator. For example, root /x/cache and file
                // /x/cache/captures/photo-1.jpg give captures/photo-1.jpg. If the root already
                // ends in "/", no extra character is skipped.
                String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length()) : canonicalPath.substring(rootPath.length() + 1);
                String encodedPath = Uri.encode(((String)bestRoot.getKey())) + '/' + Uri.encode(relativePath, "/");
                Uri uri = new Uri.Builder().scheme("content").authority(pathStrategy.a).encodedPath(encodedPath).build();
                // Stored before launch so the default branch of f can report this Uri when the
                // capture result comes back.
                activity.pendingUri = uri;
                try {
                    c.f_2 launcher = activity.fileLauncher;
                    launcher.Z(uri);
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
            }
            else {
                // No configured root contains the file, so no content Uri can be built and this
                // throws.
                throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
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

    private Object onResult(String token) {
        MainActivity activity = this.activity;
        boolean z = MainActivity.isResumed;
        WebView webView = activity.web;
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

    @Override  // c.b_2
    public void f(Object object) {
        switch(this.mode) {
            case 0: {
                MainActivity activity = this.activity;
                Map result = (Map)object;
                boolean z = MainActivity.isResumed;
                PermissionRequest request = activity.permissionRequest;
                if(request != null) {
                    // The whole result map goes to the request. The slot is cleared even when no
                    // request was pending.
                    request.b(result);
                }
                activity.permissionRequest = null;
                return;
            }
            case 2: {
                c.a_2 activityResult = (c.a_2)object;
                MainActivity activity = this.activity;
                boolean z = MainActivity.isResumed;
                Intent data = activityResult.g;
                Uri[] uris = null;
                // -1 is Activity.RESULT_OK. Any other code, or missing data, leaves uris null,
                // which WebView's file chooser treats as a cancel.
                if(activityResult.f == -1 && data != null) {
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

    @Override  // e2.l_2
    public Object b(Object object) {
        // Mode 1 is the push token; every other mode, including 5 from DialogClickListener, is
        // treated as a camera-permission result.
        switch(this.mode) {
            case 1: {
                return this.onResult(((String)object));
            }
            default: {
                return this.onCameraPermission(((Map)object));
            }
        }
    }
}
