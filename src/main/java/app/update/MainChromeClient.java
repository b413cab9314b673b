/*
 * Bridges a WebView's page-level requests to the hosting MainActivity: geolocation and
 * camera/microphone prompts, load progress, video posters and file picking. Permission prompts
 * from origins whose host is not in MainActivity.allowedHosts are refused at once. The rest become
 * Android runtime permission requests through activity.requestAppPermissions, with a
 * PermissionGrantCallback that carries the WebView-side object so it can be answered later. File
 * picking stores the WebView's callback on the activity and normalises the page's accept types
 * into a MIME list. It then builds a GET_CONTENT intent and either asks for camera permission,
 * shows a camera/gallery choice, or launches the picker directly.
 */
package app.update;

import androidx.appcompat.app.AlertDialog;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.MimeTypeMap;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dallenia.idriserp.MainActivity;
import com.dallenia.idriserp.R;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import update.PermissionGrantCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A custom WebChromeClient to handle permissions,
 * file uploads, and progress updates.
 */
public final class MainChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Provides a blank 1x1 poster for HTML5 videos.
     */
    @Override
    public final Bitmap getDefaultVideoPoster() {
        // A newly created ARGB_8888 bitmap has all pixels zero, so the poster is one transparent
        // pixel rather than null.
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }

    /**
     * Handles geolocation permission requests from the webpage.
     *
     * @param origin The origin of the webpage requesting geolocation.
     * @param callback The callback to inform the WebView about the permission decision.
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The decision rests on the host alone, taken from the parsed origin string.
        Uri originUri = Uri.parse(origin);
        if (!MainActivity.allowedHosts.contains(originUri.getHost())) {
            callback.invoke(origin, false, false); // Never remember for untrusted hosts
            return;
        }

        // Fine and coarse location are requested together, and the callback keeps the origin and
        // the WebView callback so the answer can be given after the system dialog returns.
        activity.requestAppPermissions(
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                },
                new PermissionGrantCallback(callback, origin, 5)
        );
    }

    /**
     * Handles permission requests from the WebView context (camera, microphone).
     * This method is called when the webpage requests access to resources like
     * camera or microphone, which are managed by Android permissions.
     *
     * @param request The permission request from the WebView.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Denies before any Android permission is asked, so pages from other hosts never trigger a
        // system dialog.
        if (!MainActivity.allowedHosts.contains(request.getOrigin().getHost())) {
            request.deny();
            return;
        }

        // Fixed lookup from WebView resource names to the Android permission each needs;
        // LinkedHashMap keeps insertion order, so camera always comes before microphone in what
        // follows.
        Map<String, String> requestedResources; {
            Pair[] entries = {
                    new Pair<>(PermissionRequest.RESOURCE_VIDEO_CAPTURE, Manifest.permission.CAMERA),
                    new Pair<>(PermissionRequest.RESOURCE_AUDIO_CAPTURE, Manifest.permission.RECORD_AUDIO)
            };

            LinkedHashMap<String, String> resourceMap = new LinkedHashMap<>(MapsKt.mapCapacity(2));

            for (Pair entry : entries) {
                resourceMap.put((String) entry.getFirst(), (String) entry.getSecond());
            }

            requestedResources = resourceMap;
        }

        // Keeps only the entries whose resource appears in request.getResources(), in map order.
        // Example: a page asking only for audio capture yields {AUDIO_CAPTURE -> RECORD_AUDIO},
        // and resources outside the map are ignored.
        Map<String, String> requiredMapping; {
            LinkedHashMap<String, String> destination = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : requestedResources.entrySet()) {
                String key = entry.getKey();
                String[] requestStringArray = request.getResources();

                int index = -1;
                for (int i = 0; i < requestStringArray.length; i++) {
                    String requested = requestStringArray[i];
                    if (key == null ? requested == null : key.equals(requested)) {
                        index = i;
                        break;
                    }
                }

                if (index < 0) continue;

                destination.put(entry.getKey(), entry.getValue());
            }

            requiredMapping = destination;
        }

        // Nothing this client maps was requested, so the whole request is denied rather than left
        // unanswered.
        if (requiredMapping.isEmpty()) {
            request.deny();
            return;
        }

        // The activity gets only the permission strings, while the callback also receives the
        // mapping and the original request so the grant can later be answered against it.
        String[] requiredPermissions = requiredMapping.values().toArray(new String[0]);
        activity.requestAppPermissions(requiredPermissions, new PermissionGrantCallback(requiredMapping, request, 6));
    }

    /**
     * Handles updates to the loading progress of the current web page.
     *
     * @param view The `WebView` with updated progress.
     * @param newProgress The new progression value.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        MainActivity mainActivity = activity;

        // Progress runs from 0 to 100; the bar shows for every value below 100 and hides once
        // loading reports 100, with setProgressCompat animating the change.
        mainActivity.progressIndicator.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        mainActivity.progressIndicator.setProgressCompat(newProgress, true);
    }

    /**
     * This method is called when the WebView requests to show a file chooser dialog.
     *
     * @param webView The currently active WebView.
     * @param filePathCallback The callback that will handle the selected file.
     * @param fileChooserParams The original parameters passed to the WebView to be applied
     *                          in the file picker experience.
     * @return True if WebChromeClient shall assume the responsibility to show a file picker
     *         or false if the request should be ignored.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        MainActivity mainActivity = activity;

        // The WebView expects each file chooser callback to be answered once; a still-pending one
        // from an earlier chooser is completed with null, meaning cancelled, before it is
        // replaced.
        if (mainActivity.filePathCallback != null)
            mainActivity.filePathCallback.onReceiveValue(null);
        mainActivity.filePathCallback = filePathCallback;

        boolean hasImageType = false;
        String[] allAcceptTypes = fileChooserParams.getAcceptTypes();
        for (String str : allAcceptTypes) {
            if (str.startsWith("image")) {
                hasImageType = true;
                break;
            }
        }

        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        {
            // Mode 1 is FileChooserParams.MODE_OPEN_MULTIPLE; other modes pick a single file.
            boolean allowMultiple = (fileChooserParams.getMode() == 1);
            MimeTypeMap mimeMap = MimeTypeMap.getSingleton();

            List<String> rawTypes; {
                List<String> splitList = new ArrayList<>();
                for (String string : acceptTypes) {
                    // Split on commas, keeping empty parts
                    String separator = String.valueOf(',');
                    int separatorIndex = string.indexOf(separator, 0);
                    List<String> parts;
                    if (separatorIndex != -1) {
                        ArrayList<String> pieces = new ArrayList<>(10);
                        int start = 0;
                        do {
                            pieces.add(string.substring(start, separatorIndex));
                            start = separatorIndex + separator.length();
                            separatorIndex = string.indexOf(separator, start);
                        } while (separatorIndex != -1);
                        pieces.add(string.substring(start));
                        parts = pieces;
                    } else {
                        parts = CollectionsKt.listOf(string);
                    }
                    splitList.addAll(parts);
                }
                rawTypes = splitList;
            }

            List<String> trimmedAndLowerTypes; {
                Iterable entries = rawTypes;
                Collection result = new ArrayList(CollectionsKt.collectionSizeOrDefault(entries, 10));

                for (Object entry : entries) {
                    String string = (String) entry;
                    // Trim whitespace and space characters from both ends
                    int start = 0;
                    // Walks inward from the front to the first non-blank character, then from the
                    // back; an all-blank string ends with start past end and yields "". Testing
                    // both isWhitespace and isSpaceChar also trims no-break spaces.
                    int end = string.length() - 1;
                    boolean startFound = false;
                    while (start <= end) {
                        char current = string.charAt(startFound ? end : start);
                        boolean blank = Character.isWhitespace(current) || Character.isSpaceChar(current);
                        if (!startFound) {
                            if (!blank)
                                startFound = true;
                            else
                                start++;
                        } else {
                            if (!blank)
                                break;
                            end--;
                        }
                    }
                    // Locale.ROOT keeps lowercasing the same whatever the device language, e.g. "
                    // Image/PNG " becomes "image/png".
                    result.add(string.substring(start, end + 1).toLowerCase(Locale.ROOT));
                }

                trimmedAndLowerTypes = (List<String>) result;
            }
            List<String> nonEmptyTypes; {
                Iterable entries = trimmedAndLowerTypes;
                Collection result = new ArrayList<>();
                for (Object entry : entries)
                    if (((String) entry).length() > 0)
                        result.add(entry);
                nonEmptyTypes = (List<String>) result;
            }
            List<String> mimeStrings; {
                Iterable entries = nonEmptyTypes;
                Collection result = new ArrayList<>();

                for (Object entry : entries) {
                    String string = (String) entry;
                    // Entries starting with a dot are file extensions: ".pdf" looks up "pdf" in
                    // the platform MIME map, and an extension with no known type becomes
                    // "application/octet-stream". Other entries pass through unchanged.
                    if (string.length() > 0 && string.charAt(0) == '.') {
                        String extension = string.substring(Math.min(1, string.length()));
                        String mimeType = mimeMap.getMimeTypeFromExtension(extension);
                        string = (mimeType == null) ? "application/octet-stream" : mimeType;
                    }
                    result.add(string);
                }
                mimeStrings = (List<String>) result;
            }

            List<String> finalTypeList; {
                // Distinct types in their original order
                Iterable entries = new LinkedHashSet<>(mimeStrings);
                List list;
                if (entries instanceof Collection) {
                    Collection collection = (Collection) entries;
                    int size = collection.size();
                    if (size == 0) {
                        list = EmptyList.INSTANCE;
                    } else if (size == 1) {
                        list = CollectionsKt.listOf(entries instanceof List ? ((List) entries).get(0) : collection.iterator().next());
                    } else {
                        list = new ArrayList<>(collection);
                    }
                } else {
                    ArrayList copy = new ArrayList<>();
                    for (Object entry : entries)
                        copy.add(entry);
                    list = copy;
                    if (list.size() == 0) {
                        list = EmptyList.INSTANCE;
                    } else if (list.size() == 1) {
                        list = CollectionsKt.listOf(list.get(0));
                    }
                }
                finalTypeList = (List<String>) list;
            }
            //intent block
            {
                // OPENABLE limits results to content that can be opened as a stream.
                Intent intent = new Intent("android.intent.action.GET_CONTENT").addCategory("android.intent.category.OPENABLE");

                String singleType = finalTypeList.size() == 1 ? finalTypeList.get(0) : null;
                intent.setType(singleType == null ? "*/*" : singleType);
                if (finalTypeList.size() > 1)
                    intent.putExtra("android.intent.extra.MIME_TYPES", (String[]) finalTypeList.toArray(new String[0]));
                if (allowMultiple)
                    intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);

                // When the page wants images and enables capture, camera permission is requested
                // first and FileChooserCallback continues once it resolves; the intent built above
                // is not handed to it on this path.
                if (hasImageType && fileChooserParams.isCaptureEnabled()) {
                    mainActivity.requestAppPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            new FileChooserCallback(mainActivity, 5)
                    );
                } else {
                    if (hasImageType) {
                        // Images without capture: the user chooses between camera and gallery, the
                        // item listener receives the prepared intent, and the cancel listener
                        // handles dismissal without a choice.
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mainActivity);
                        dialogBuilder.setTitle(R.string.select_resource);

                        String cameraPick = mainActivity.getString(R.string.camera);
                        String galleryPick = mainActivity.getString(R.string.gallery);

                        dialogBuilder.setItems(new String[]{cameraPick, galleryPick}, new DialogClickListener(mainActivity, intent, 0));
                        dialogBuilder.setOnCancelListener(new FileChooserCancelListener(mainActivity));

                        dialogBuilder.create().show();
                    } else {
                        MainActivity.startExternalIntent(mainActivity, intent);
                    }
                }
            }
        }

        // Returning true on every path tells the WebView this client owns the request, so the
        // stored filePathCallback must eventually receive a value.
        return true;
    }
}
