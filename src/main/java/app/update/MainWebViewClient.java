/*
 * Steers navigation and load state for the main WebView. Allowed hosts load inside it over https,
 * other main-frame links go to outside apps, and load errors toggle MainActivity's placeholder.
 * activity.loadFailed marks a failed main-frame load here: onReceivedError sets it and shows
 * the placeholder, onPageStarted clears it, and onPageFinished hides the placeholder only while it
 * is clear.
 */
package app.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dallenia.idriserp.MainActivity;

import androidx.webkit.WebViewFeature;

import kotlin.Result.Failure;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override  // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        MainActivity activity = this.activity;
        // A finish event that follows a failed main-frame load leaves the placeholder visible.
        if(!activity.loadFailed) {
            View placeholder = activity.placeholderView;
            placeholder.setVisibility(8);
        }
        // Each loaded page gets the push token, when Firebase is configured.
        new PushTokenInitializer(activity).invoke();
        if(!WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
            // Without DOCUMENT_START_SCRIPT support, window.print is replaced after
            // every page load so it posts 'print' to IdrisApp if that bridge exists.
            webView.evaluateJavascript("window.print = function () { if (window.IdrisApp) IdrisApp.postMessage(\'print\'); };", null);
        }
    }

    @Override  // android.webkit.WebViewClient
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        this.activity.loadFailed = false;
    }

    @Override  // android.webkit.WebViewClient
    public final void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
        if(request.isForMainFrame()) {
            MainActivity activity = this.activity;
            activity.loadFailed = true;
            View placeholder = activity.placeholderView;
            // 0 is View.VISIBLE. Subframe errors change nothing.
            placeholder.setVisibility(0);
        }
    }

    @Override  // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
        if(request.isForMainFrame()) {
            Uri uri = request.getUrl();
            if(MainActivity.allowedHosts.contains(uri.getHost())) {
                if("https".equals(uri.getScheme())) {
                    return false;
                }
                if("http".equals(uri.getScheme())) {
                    webView.loadUrl(uri.buildUpon().scheme("https").build().toString());
                    return true;
                }
            }
            // Default outside-app intent for every URL the WebView does not keep.
            Intent intent = new Intent("android.intent.action.VIEW", uri).addCategory("android.intent.category.BROWSABLE");
            Context context = this.activity;
            String fallbackUrl = null;
            if("intent".equals(uri.getScheme())) {
                Object parsed;
                try {
                    // Flag 1 is Intent.URI_INTENT_SCHEME. Any throwable becomes a Failure, which
                    // leaves intent null and ends with a toast.
                    parsed = Intent.parseUri(uri.toString(), 1);
                }
                catch(Throwable throwable) {
                    parsed = new Failure(throwable);
                }
                intent = (Intent)(parsed instanceof Failure ? null : parsed);
                if(intent == null) {
                    String message = context.getString(0x7F1000B2);
                    Toast.makeText(context, message, 1).show();
                    return true;
                }
                // Keep the parsed intent from targeting a specific component
                intent.addCategory("android.intent.category.BROWSABLE");
                intent.setComponent(null);
                intent.setSelector(null);
                // The fallback URL is used only if no activity handles the parsed intent.
                fallbackUrl = intent.getStringExtra("browser_fallback_url");
            }
            try {
                context.startActivity(intent);
            }
            catch(ActivityNotFoundException e) {
                if(fallbackUrl != null) {
                    try {
                        // The fallback intent carries the BROWSABLE category too, and any failure to
                        // start it is ignored without a toast.
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(fallbackUrl)).addCategory("android.intent.category.BROWSABLE"));
                    }
                    catch(Throwable ignored) {
                    }
                }
                else {
                    String message = context.getString(0x7F1000B2);
                    Toast.makeText(context, message, 1).show();
                }
            }
            // Every main-frame URL that is not kept in the WebView returns true, so the WebView
            // does not load it. Subframe requests always return false.
            return true;
        }
        return false;
    }
}
