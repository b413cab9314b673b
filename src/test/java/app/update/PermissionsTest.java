/*
 * Robolectric tests of how MainActivity's WebChromeClient turns a page's camera, microphone and
 * geolocation requests into Android runtime permission requests. Each test drives the chrome
 * client, plays the system dialog with answer, then checks what reached the page: granted
 * resources, a denial, or the geolocation callback's values. Requests from hosts outside the
 * allowed set, or for resources with no mapped permission, are refused without a dialog, and a new
 * request answers a pending one as refused.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import com.dallenia.idriserp.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    private MainActivity activity;
    private WebChromeClient chrome;

    /** A page's camera/microphone request, as the WebView hands it over. */
    static final class PageRequest extends PermissionRequest {
        final String origin;
        final String[] resources;
        /**
         * Stays null unless grant is called, so a denied request can be told apart.
         */
        String[] granted;
        boolean denied;

        PageRequest(String origin, String... resources) {
            this.origin = origin;
            this.resources = resources;
        }

        @Override public Uri getOrigin() { return Uri.parse(origin); }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] resources) { granted = resources; }
        @Override public void deny() { denied = true; }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        chrome = shadowOf(activity.webView).getWebChromeClient();
    }

    /** Answers the system permission dialog that the activity opened last, as the system does. */
    static void answer(Activity activity, String... granted) {
        // The names the activity asked for, in its order.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < results.length; i++) {
            // Each asked permission is granted only if it is listed in granted; an empty list
            // refuses all.
            results[i] = List.of(granted).contains(asked[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The permission dialog is started for result; the reply carries names and results under
        // the extras keys the permission launcher reads.
        Intent dialog = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private void answer(String... granted) {
        answer(activity, granted);
    }

    @Test
    public void cameraAndMicrophoneAreGrantedAsAndroidGrantsThem() {
        PageRequest both = new PageRequest("https://portal.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(both);
        // Video maps to CAMERA and audio to RECORD_AUDIO, asked together in resource order.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answer(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE}, both.granted);

        PageRequest audioOnly = new PageRequest("https://portal.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(audioOnly);
        answer(Manifest.permission.RECORD_AUDIO);
        // Only the microphone is granted, so only the audio resource is granted rather than the
        // whole request denied.
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}, audioOnly.granted);

        PageRequest refused = new PageRequest("https://portal.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(refused);
        answer();
        assertTrue(refused.denied);
        // With nothing granted the request is denied and grant is never called.
        assertNull(refused.granted);
    }

    @Test
    public void alreadyGrantedPermissionIsAnsweredWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PageRequest video = new PageRequest("https://monitor.portal.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(video);
        // A permission the app already holds is answered at once with no dialog, here for a
        // subdomain of an allowed host.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, video.granted);
    }

    @Test
    public void otherHostsAndUnmappedResourcesAreDeniedWithoutAsking() {
        PageRequest foreign = new PageRequest("https://evil.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(foreign);
        PageRequest midi = new PageRequest("https://portal.example", PermissionRequest.RESOURCE_MIDI_SYSEX);
        chrome.onPermissionRequest(midi);
        assertTrue(foreign.denied);
        assertTrue(midi.denied);
        // Neither the foreign origin nor the unmapped MIDI resource led to a dialog.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void geolocationFollowsTheLocationPermission() {
        List<String> answers = new ArrayList<>();
        // Records each answer as "origin allow retain".
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain);
        chrome.onGeolocationPermissionsShowPrompt("https://portal.example", callback);
        answer(Manifest.permission.ACCESS_COARSE_LOCATION);
        chrome.onGeolocationPermissionsShowPrompt("https://branch.example", callback);
        answer();
        chrome.onGeolocationPermissionsShowPrompt("https://evil.example", callback);
        // Coarse location alone allows; a refusal gives false; the foreign host is refused with no
        // dialog, which is why no answer call follows it; retain is false in every case.
        assertEquals(List.of("https://portal.example true false", "https://branch.example false false", "https://evil.example false false"), answers);
    }

    @Test
    public void secondRequestAnswersThePendingOneAsRefused() {
        List<Boolean> answers = new ArrayList<>();
        chrome.onGeolocationPermissionsShowPrompt("https://portal.example", (origin, allow, retain) -> answers.add(allow));
        PageRequest video = new PageRequest("https://portal.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(video);
        // The camera request answers the pending location prompt with false at once.
        assertEquals(List.of(false), answers);
    }
}
