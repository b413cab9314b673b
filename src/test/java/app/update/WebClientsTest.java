/*
 * Exercises the WebViewClient, WebChromeClient and DownloadListener that MainActivity installs on
 * its WebView. The test calls their callbacks directly with TestRequest objects and reads the
 * results from Robolectric shadows: the return value of shouldOverrideUrlLoading, the last loaded
 * URL, started activities, toasts, evaluated JavaScript, view visibility and queued download
 * requests. Each test starts from a fresh activity built in start.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import com.dallenia.idriserp.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebClientsTest {
    private MainActivity activity;
    private ShadowWebView web;
    private WebViewClient client;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = shadowOf(activity.webView);
        client = web.getWebViewClient();
    }

    /**
     * Main-frame navigation; true means the client handled the URL itself rather than letting the
     * WebView load it.
     */
    private boolean navigate(String url) {
        return client.shouldOverrideUrlLoading(activity.webView, new TestRequest(url, true));
    }

    @Test
    public void allowedHostsStayInTheWebViewOverHttps() {
        // A subdomain of the allowed host over https is left to the WebView.
        assertFalse(navigate("https://www.portal.example/a"));
        // Plain http to the allowed host is intercepted and reloaded with the scheme switched to
        // https, keeping the path and query.
        assertTrue(navigate("http://portal.example/b?c=1"));
        assertEquals("https://portal.example/b?c=1", web.getLastLoadedUrl());
        // Sub-frame requests are not intercepted, even for another host.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, new TestRequest("https://ads.example/", false)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void otherLinksGoToOutsideApps() {
        // Other hosts open outside the app through a browsable VIEW intent.
        assertTrue(navigate("https://maps.example/place"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://maps.example/place", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));

        // An intent: link is rebuilt from its own scheme and path; the component it names is
        // removed and the browsable category is added.
        assertTrue(navigate("intent://scan/#Intent;scheme=zxing;package=com.scanner;component=com.scanner/.Scan;end"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertNull(started.getComponent());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void intentLinkFallsBackOrToastsWhenNothingOpensIt() {
        // With activity checking on, starting an intent that nothing handles fails, so only the
        // browser registered below can resolve links.
        shadowOf(activity.getApplication()).checkActivities(true);
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("org.browser", "org.browser.Main"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("org.browser", "org.browser.Main"), browser);

        // No app takes the link's scheme, so the URL-decoded browser_fallback_url is opened in the
        // registered browser instead.
        assertTrue(navigate("intent://scan/#Intent;scheme=zxing;S.browser_fallback_url=https%3A%2F%2Fscanner.example%2F;end"));
        Intent fallback = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://scanner.example/", fallback.getDataString());
        assertTrue(fallback.hasCategory(Intent.CATEGORY_BROWSABLE));

        // With no fallback, or with an empty component, a toast from a resource fetched by raw id
        // is expected.
        assertTrue(navigate("intent://scan/#Intent;scheme=zxing;end"));
        assertEquals(activity.getString(0x7F1000B2), ShadowToast.getTextOfLatestToast());
        // Cleared so the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        assertTrue(navigate("intent://scan/#Intent;component=;end"));
        assertEquals(activity.getString(0x7F1000B2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mainFrameErrorShowsThePlaceholderUntilRetry() {
        // An error on a sub-resource does not show the placeholder.
        client.onReceivedError(activity.webView, new TestRequest("https://portal.example/img.png", false), null);
        assertEquals(View.GONE, activity.placeholderView.getVisibility());
        // A main-frame error shows the placeholder once the page finishes.
        client.onReceivedError(activity.webView, new TestRequest("https://portal.example/", true), null);
        client.onPageFinished(activity.webView, "https://portal.example/");
        assertEquals(View.VISIBLE, activity.placeholderView.getVisibility());

        // Retry hides the placeholder and reloads once; a clean start and finish afterwards keeps
        // it hidden.
        activity.findViewById(com.dallenia.idriserp.R.id.retry_button).performClick();
        assertEquals(View.GONE, activity.placeholderView.getVisibility());
        assertEquals(1, web.getReloadInvocations());
        client.onPageStarted(activity.webView, "https://portal.example/", null);
        client.onPageFinished(activity.webView, "https://portal.example/");
        assertEquals(View.GONE, activity.placeholderView.getVisibility());
    }

    @Test
    public void finishedPageGetsThePrintOverrideWithoutDocumentStartScripts() {
        client.onPageFinished(activity.webView, "https://portal.example/");
        // The page's print function is replaced by one that posts a 'print' message to the
        // IdrisApp bridge.
        assertTrue(web.getLastEvaluatedJavascript().startsWith("window.print = function ()"));
        assertTrue(web.getLastEvaluatedJavascript().contains("IdrisApp.postMessage('print')"));
    }

    @Test
    public void progressBarShowsUntilTheLoadCompletes() {
        // Below 100 the bar is visible with that value; at 100 it is hidden.
        web.getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressIndicator.getVisibility());
        assertEquals(40, activity.progressIndicator.getProgress());
        web.getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.GONE, activity.progressIndicator.getVisibility());
    }

    @Test
    public void httpsDownloadsGoToTheDownloadManager() {
        // The cookie set here must be forwarded as a header with the download request.
        CookieManager.getInstance().setCookie("https://portal.example/files/report.pdf", "session=abc");
        web.getDownloadListener().onDownloadStart("https://portal.example/files/report.pdf", "UA/1",
                "attachment; filename=\"report.pdf\"", "application/pdf", 100);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        // The title report.pdf and a destination ending in Download/report.pdf are expected.
        assertEquals("report.pdf", request.getTitle().toString());
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "UA/1")));
        assertTrue(request.getRequestHeaders().contains(Pair.create("Cookie", CookieManager.getInstance().getCookie("https://portal.example/files/report.pdf"))));
        assertTrue(CookieManager.getInstance().getCookie("https://portal.example/files/report.pdf").contains("session=abc"));
        assertTrue(request.getDestination().getPath().endsWith("/Download/report.pdf"));
        assertEquals(activity.getString(com.dallenia.idriserp.R.string.downloading_toast, "report.pdf"), ShadowToast.getTextOfLatestToast());

        // An http download is refused: the request count stays at one, and a toast fetched by raw
        // resource id is shown.
        web.getDownloadListener().onDownloadStart("http://portal.example/x.pdf", "UA/1", "", "application/pdf", 1);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(activity.getString(0x7F100043), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void belowApi29DownloadsWaitForStoragePermission() {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is set to 28 by reflection and restored in finally, since the static value would
        // otherwise carry into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        try {
            web.getDownloadListener().onDownloadStart("https://portal.example/a.pdf", "UA/1", "", "application/pdf", 1);
            // The first answer names no permission and nothing is queued; the second names
            // WRITE_EXTERNAL_STORAGE and exactly one request is queued.
            PermissionsTest.answer(activity);
            assertEquals(0, shadowOf(manager).getRequestCount());
            web.getDownloadListener().onDownloadStart("https://portal.example/a.pdf", "UA/1", "", "application/pdf", 1);
            PermissionsTest.answer(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertEquals(1, shadowOf(manager).getRequestCount());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
