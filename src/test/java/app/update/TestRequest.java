/*
 * Fixed WebResourceRequest for calling a WebViewClient directly in tests. Only the URL and the
 * main-frame flag vary; every request is a GET with a gesture, no redirect and no headers.
 */
package app.update;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import java.util.Collections;
import java.util.Map;

/** What the WebView hands its client for a navigation. */
final class TestRequest implements WebResourceRequest {
    private final Uri url;
    private final boolean mainFrame;

    TestRequest(String url, boolean mainFrame) {
        this.url = Uri.parse(url);
        this.mainFrame = mainFrame;
    }

    @Override public Uri getUrl() { return url; }
    @Override public boolean isForMainFrame() { return mainFrame; }
    @Override public boolean isRedirect() { return false; }
    @Override public boolean hasGesture() { return true; }
    @Override public String getMethod() { return "GET"; }
    @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
}
