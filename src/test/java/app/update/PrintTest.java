/*
 * Checks which title a print request from the page's bridge uses. A Robolectric shadow replaces
 * PrintManager.print and records each job name in a static list. The test compares that list after
 * two print messages: the loaded page's URL is expected first, then the app name once the page
 * title is blank.
 */
package app.update;

import static org.junit.Assert.assertEquals;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import com.dallenia.idriserp.MainActivity;
import com.dallenia.idriserp.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintTest.RecordingPrintManager.class)
public class PrintTest {

    /** The system print service: records the jobs it is asked for. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static so that the shadow instance Robolectric creates and the test share one list; the
         * list outlives each test, which is why the test clears it before use.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            jobs.add(name);
            return null;
        }
    }

    @Test
    public void printMessagePrintsTheWebViewUnderItsTitle() {
        RecordingPrintManager.jobs.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FileChooserCallback bridge = new FileChooserCallback(activity, 4);
        bridge.invoke("print");
        // A close message must add no job, since the expected list has only two entries.
        bridge.invoke("close");
        // Robolectric's WebView reports its URL as the page title.
        activity.webView.loadUrl(" ");
        // The reported title is now a single space, so this second job is expected under the app
        // name instead.
        bridge.invoke("print");
        assertEquals(List.of("https://portal.example/", activity.getString(R.string.app_name)), RecordingPrintManager.jobs);
    }
}
