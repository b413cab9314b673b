/*
 * Robolectric tests of the file chooser behind MainActivity's WebChromeClient. They check how a
 * page's accept types become a picker intent, how picks, captures and cancels come back through
 * the WebView callback, the camera-or-gallery choice for images, and the failure paths. Each
 * chooser answer is appended to answers, so index n holds the answer to the n-th chooser a test
 * opened, and null stands for no file.
 */
package app.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;

import androidx.appcompat.app.AlertDialog;

import com.dallenia.idriserp.MainActivity;
import com.dallenia.idriserp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {
    private MainActivity activity;
    private WebChromeClient chrome;
    private final List<Uri[]> answers = new ArrayList<>();

    /** The page's &lt;input type=file&gt; as the WebView describes it. */
    static final class Params extends WebChromeClient.FileChooserParams {
        final int mode;
        final boolean capture;
        final String[] types;

        Params(int mode, boolean capture, String... types) {
            this.mode = mode;
            this.capture = capture;
            this.types = types;
        }

        @Override public int getMode() { return mode; }
        @Override public String[] getAcceptTypes() { return types; }
        @Override public boolean isCaptureEnabled() { return capture; }
        /**
         * The tests still get a picker intent although createIntent returns null here.
         */
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        chrome = shadowOf(activity.webView).getWebChromeClient();
        // Maps "pdf" in Robolectric's MimeTypeMap; ".unknownext" is left unmapped.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
    }

    private void choose(Params params) {
        // True means the activity took the callback and will answer it.
        assertTrue(chrome.onShowFileChooser(activity.webView, answers::add, params));
    }

    private Intent picked() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void pickerTakesOneNormalisedTypeAndReturnsThePick() {
        // " .PDF " is trimmed, lower-cased and stripped of its dot before it maps to
        // application/pdf; a single type goes straight into setType.
        choose(new Params(0, false, " .PDF "));
        Intent picker = picked();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("application/pdf", picker.getType());
        assertFalse(picker.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/1")}, answers.get(0));
        // The callback is cleared once it has been answered.
        assertNull(activity.filePathCallback);
    }

    @Test
    public void pickerTakesSeveralTypesAndReturnsEveryPick() {
        choose(new Params(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, false, "text/csv,.pdf", "text/csv", ".unknownext", ""));
        Intent picker = picked();
        assertEquals("*/*", picker.getType());
        assertArrayEquals(new String[]{"text/csv", "application/pdf", "application/octet-stream"}, picker.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        Intent result = new Intent();
        // Several picks come back as ClipData and are answered in their order.
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://docs/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://docs/2")));
        result.setClipData(clip);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/1"), Uri.parse("content://docs/2")}, answers.get(0));

        choose(new Params(0, false, "text/csv"));
        // A cancelled picker answers the second chooser with null.
        shadowOf(activity).receiveResult(picked(), Activity.RESULT_CANCELED, null);
        assertNull(answers.get(1));
    }

    @Test
    public void imagesWithoutCaptureOfferCameraOrGallery() {
        choose(new Params(0, false, "image/*"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Two rows, camera first and gallery second, as the two clicks below show.
        assertEquals(2, dialog.getListView().getCount());
        assertEquals(activity.getString(R.string.gallery), dialog.getListView().getItemAtPosition(1));
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals("image/*", picked().getType());

        choose(new Params(0, false, "image/png"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Choosing camera first asks for the camera permission.
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        choose(new Params(0, false, "image/jpeg"));
        ShadowDialog.getLatestDialog().cancel();
        // Dialog.cancel posts its listener call, so the main looper is idled before checking.
        ShadowLooper.idleMainLooper();
        // Three answers after three choosers and only one cancel: the two earlier choosers, left
        // without a picker result or a permission answer, were answered as well by then.
        assertEquals(3, answers.size());
        assertNull(answers.get(2));
        assertNull(activity.filePathCallback);
    }

    @Test
    public void captureGrantedTakesAPictureIntoTheCaptureFolder() throws Exception {
        File captures = new File(activity.getCacheDir(), "captures");
        captures.mkdirs();
        File old = new File(captures, "photo-1.jpg");
        File recent = new File(captures, "photo-2.jpg");
        assertTrue(old.createNewFile() && recent.createNewFile());
        // Ages of 25 and 23 hours: the capture step deletes the first and keeps the second, so its
        // age cutoff lies between them.
        old.setLastModified(System.currentTimeMillis() - 25L * 3600L * 1000L);
        recent.setLastModified(System.currentTimeMillis() - 23L * 3600L * 1000L);

        choose(new Params(0, true, "image/*"));
        PermissionsTest.answer(activity, Manifest.permission.CAMERA);
        assertFalse(old.exists());
        assertTrue(recent.exists());
        Intent camera = picked();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo target is a content URI whose path is /captures/photo-<digits>.jpg.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals("com.dallenia.idriserp.files", photo.getAuthority());
        assertTrue(photo.getPath().matches("/captures/photo-\\d+\\.jpg"));
        // The camera returns no data intent; the answer is the URI passed as EXTRA_OUTPUT.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, answers.get(0));
    }

    @Test
    public void captureRefusedAnswersNull() {
        choose(new Params(0, true, "image/*"));
        PermissionsTest.answer(activity);
        // A refused camera permission shows a toast and answers null.
        assertEquals(activity.getString(0x7F1000BA), ShadowToast.getTextOfLatestToast());
        assertNull(answers.get(0));
    }

    @Test
    public void noPickerAppAnswersNullWithAToast() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, as on a device with no picker app.
        shadowOf(activity.getApplication()).checkActivities(true);
        choose(new Params(0, false, "text/plain"));
        assertNull(answers.get(0));
        assertNull(activity.filePathCallback);
        assertEquals(activity.getString(R.string.file_chooser_error), ShadowToast.getTextOfLatestToast());
    }
}
