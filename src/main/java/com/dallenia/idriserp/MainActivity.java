/*
 * Hosts the web portal in a WebView and connects it to native features. onCreate draws the window
 * edge to edge, configures the WebView's settings and cookies, and registers a message listener
 * for the allowed origins. It then attaches the page, chrome and download handlers, and finally
 * either restores saved state or loads a start URL. Deep links are loaded only when they are https
 * and their host is in allowedHosts. The lifecycle callbacks pause and resume the WebView, flush
 * cookies and drive the updater. The webView field must be set in onCreate before any other
 * callback, because every later access throws when it is null.
 */
package com.dallenia.idriserp;

import androidx.activity.EdgeToEdge;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import update.AppUpdater;
import update.PermissionResultHandler;

import app.update.FileChooserCallback;
import app.update.InsetsPaddingListener;
import app.update.CallbackHolder;
import app.update.DownloadStartListener;
import app.update.MainChromeClient;
import app.update.MainWebViewClient;
import app.update.ViewClickListener;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;


import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface;
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface;
public final class MainActivity extends AppCompatActivity {

    /**
     * Static and volatile, so other code can read it without a reference to the activity. onPause
     * clears it before the WebView pauses, and onResume sets it after super.onResume.
     */
    public static volatile boolean isResumed;

    public WebView webView;
    public View placeholderView;
    public LinearProgressIndicator progressIndicator;
    public AppUpdater updater;

    /**
     * Pending file-chooser result. startExternalIntent answers it with null and clears it when no
     * activity can take the intent, so the page is not left waiting.
     */
    public ValueCallback filePathCallback;
    public boolean loadFailed;
    public Uri pendingUri;
    /**
     * Holds at most one outstanding permission request. requestAppPermissions calls onResult on the
     * earlier handler before replacing it.
     */
    public PermissionResultHandler permissionRequest;

    public final ActivityResultLauncher permissionLauncher;
    public final ActivityResultLauncher intentLauncher;
    public final ActivityResultLauncher fileLauncher;

    /**
     * Hosts that resolveStartUrl accepts for deep links, filled in the static initializer.
     */
    public static final Set allowedHosts;
    /**
     * Origins given both to the IdrisApp message listener and to the document-start script.
     */
    public static final Set messageOrigins;

    /**
     * The launchers are final fields created in the constructor, so they already exist before any
     * lifecycle callback can use them.
     */
    public MainActivity() {
        this.permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), new FileChooserCallback(this, 0));
        this.intentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserCallback(this, 2));
        this.fileLauncher = registerForActivityResult(new ActivityResultContracts.TakePicture(), new FileChooserCallback(this, 3));
    }

    /**
     * Static and takes the activity explicitly. If the intent cannot be resolved, the pending file
     * callback gets null and is cleared, and a long toast shows the error text.
     */
    public static final void startExternalIntent(MainActivity activity, Intent intent) {
        try {
            activity.intentLauncher.launch(intent);
        } catch (ActivityNotFoundException e) {
            ValueCallback valueCallback = activity.filePathCallback;
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
            }
            activity.filePathCallback = null;
            String message = activity.getString(R.string.file_chooser_error);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            Toast.makeText(activity, message, 1).show();
        }
    }

    public static String resolveStartUrl(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data != null && Intrinsics.areEqual(data.getScheme(), "https") && allowedHosts.contains(data.getHost())) {
            String url = data.toString();
            Intrinsics.checkNotNullExpressionValue(url, "toString(...)");
            return url;
        }
        return "https://portal.example/";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);

        // Draw the content behind the system bars
        View decorView = getWindow().getDecorView();
        Intrinsics.checkNotNullExpressionValue(decorView, "window.decorView");
        // Dark mode is evaluated separately for the status bar and the navigation bar, each from
        // the decor view's resources.
        // Variants are tested from the newest API level down, so each device gets the highest one
        // it matches: 30+, 29, 28, otherwise the base class.
        Window window = getWindow();
        Intrinsics.checkNotNullExpressionValue(window, "window");
        EdgeToEdge.enable(this);
        // Bar styles and cutout handling are applied to the window before super.onCreate and
        // setContentView, so the layout is inflated into an already configured window.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // System bar appearance of this window
        Window barsWindow = getWindow();
        // The insets controller implementation is chosen by API level: 35+, 30+, or older.
        WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(barsWindow, decorView);
        insetsController.setAppearanceLightStatusBars(false);
        insetsController.setAppearanceLightNavigationBars(false);

        View rootView = findViewById(R.id.root);
        // The content is drawn behind the system bars, so the root is padded by their insets.
        InsetsPaddingListener insetsListener = new InsetsPaddingListener();
        ViewCompat.setOnApplyWindowInsetsListener(rootView, insetsListener);

        View web = findViewById(R.id.web);
        Intrinsics.checkNotNullExpressionValue(web, "findViewById(...)");
        this.webView = (WebView) web;

        View placeholder = findViewById(R.id.placeholder);
        Intrinsics.checkNotNullExpressionValue(placeholder, "findViewById(...)");
        this.placeholderView = placeholder;

        View progress = findViewById(R.id.progress);
        Intrinsics.checkNotNullExpressionValue(progress, "findViewById(...)");
        this.progressIndicator = (LinearProgressIndicator) progress;

        findViewById(R.id.retry_button).setOnClickListener(new ViewClickListener(0, this));

        // The updater is created here, and onResume depends on it being non-null.
        this.updater = new AppUpdater(this);

        WebView webView = this.webView;
        // Like every later access to webView, this re-reads the field and ends in throw null if it
        // is unset. After findViewById above it is set.
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        String userAgentString = settings.getUserAgentString();
        // The default user agent is kept, and the app token is appended after a space.
        settings.setUserAgentString(userAgentString + " IDRISERP-Android/1.0.2");
        // The settings adapter is built only when the WebView reports the WEB_AUTHENTICATION
        // feature. A ClassCastException on API 30 from the platform wrapper class is logged and
        // replaced by a no-op adapter, and any other one is rethrown. If the WebView lacks the API,
        // onCreate fails with UnsupportedOperationException.
        if (WebViewFeature.isFeatureSupported("WEB_AUTHENTICATION")) {
            WebView webView2 = this.webView;
            if (webView2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            WebSettings settings2 = webView2.getSettings();
            WebSettingsCompat.setWebAuthenticationSupport(settings2, WebSettingsCompat.WEB_AUTHENTICATION_SUPPORT_FOR_APP);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        WebView webView3 = this.webView;
        if (webView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        cookieManager.setAcceptThirdPartyCookies(webView3, true);
        // Max-Age 31536000 seconds is 365 days. The appended Secure attribute limits the cookie to
        // https requests to the portal.
        cookieManager.setCookie("https://portal.example/", "idris_app=1.0.2; Path=/; Max-Age=31536000; SameSite=Lax".concat("; Secure"));

        // Registers the IdrisApp listener for messageOrigins. The print override is added only
        // inside this block, so the script that posts to IdrisApp is never installed without its
        // listener.
        if (WebViewFeature.isFeatureSupported("WEB_MESSAGE_LISTENER")) {
            WebView webView4 = this.webView;
            if (webView4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            FileChooserCallback fileChooserCallback = new FileChooserCallback(this, 4);
            WebViewCompat.addWebMessageListener(webView4, "IdrisApp", messageOrigins, (view, message, sourceOrigin, isMainFrame, replyProxy) -> fileChooserCallback.invoke(message.getData()));
            if (WebViewFeature.isFeatureSupported("DOCUMENT_START_SCRIPT")) {
                WebView webView5 = this.webView;
                if (webView5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("web");
                    throw null;
                }
                WebViewCompat.addDocumentStartJavaScript(webView5, "window.print = function () { if (window.IdrisApp) IdrisApp.postMessage('print'); };", messageOrigins);
            }
        }

        WebView webView6 = this.webView;
        if (webView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        // The clients are attached before any loadUrl, so the first page load already goes through
        // them.
        webView6.setWebViewClient(new MainWebViewClient(this));
        WebView webView7 = this.webView;
        if (webView7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        webView7.setWebChromeClient(new MainChromeClient(this));
        WebView webView8 = this.webView;
        if (webView8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        webView8.setDownloadListener(new DownloadStartListener(this));

        getOnBackPressedDispatcher().addCallback(this, new CallbackHolder(this));

        if (savedInstanceState != null) {
            WebView webView9 = this.webView;
            if (webView9 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
            // restoreState returns null when nothing could be restored. Only then does execution
            // fall through to load the start URL.
            if (webView9.restoreState(savedInstanceState) != null) {
                return;
            }
        }
        WebView webView10 = this.webView;
        if (webView10 != null) {
            webView10.loadUrl(resolveStartUrl(getIntent()));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // Only intents that carry data reload the page. A data URI that fails the host or scheme
        // check still reloads the home URL.
        if (intent.getData() != null) {
            WebView webView = this.webView;
            if (webView != null) {
                webView.loadUrl(resolveStartUrl(intent));
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("web");
                throw null;
            }
        }
    }

    @Override
    public final void onPause() {
        isResumed = false;
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        webView.onPause();
        // Writes in-memory cookies to persistent storage while the app is paused.
        CookieManager.getInstance().flush();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        isResumed = true;
        WebView webView = this.webView;
        if (webView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
        webView.onResume();
        AppUpdater appUpdater = this.updater;
        if (appUpdater == null) {
            Intrinsics.throwUninitializedPropertyAccessException("updater");
            throw null;
        }
        // The update work has three exclusive cases. A static pending install intent is consumed
        // once: it is cleared before starting, and failures are ignored. Otherwise a waiting APK
        // is used when its saved path exists. Otherwise a periodic check runs.
        Intent intent = AppUpdater.pendingInstall;
        boolean hasWaitingApk = true;
        if (intent != null) {
            AppUpdater.pendingInstall = null;
            try {
                ((MainActivity) appUpdater.activity).startActivity(intent);
            } catch (Throwable unused) {
            }
        } else {
            String waitingPath = ((SharedPreferences) appUpdater.prefs).getString("waiting", null);
            File file = waitingPath != null ? new File(waitingPath) : null;
            if (file == null || !file.exists()) {
                hasWaitingApk = false;
            }
            if (hasWaitingApk) {
                // The waiting APK is installed only if package installs are allowed. The key is
                // removed first so the same file is not retried. Without the permission nothing
                // happens, and no update check runs either.
                if (((MainActivity) appUpdater.activity).getPackageManager().canRequestPackageInstalls()) {
                    SharedPreferences sharedPreferences = (SharedPreferences) appUpdater.prefs;
                    Intrinsics.checkNotNullExpressionValue(sharedPreferences, "prefs");
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("waiting");
                    editor.apply();
                    appUpdater.installApk(file);
                }
            } else {
                SharedPreferences sharedPreferences2 = (SharedPreferences) appUpdater.prefs;
                // Checks when "required" exceeds 3 or the last check is older than 21600000 ms,
                // which is six hours. For example, a last check 7 hours ago triggers
                // checkForUpdate(false).
                if (3 < sharedPreferences2.getInt("required", 0) || System.currentTimeMillis() - sharedPreferences2.getLong("checked", 0L) > 21600000L) {
                    appUpdater.checkForUpdate(false);
                }
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        Intrinsics.checkNotNullParameter(outState, "outState");
        super.onSaveInstanceState(outState);
        WebView webView = this.webView;
        if (webView != null) {
            // Saves the WebView's history into the same bundle that onCreate passes to
            // restoreState.
            webView.saveState(outState);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("web");
            throw null;
        }
    }

    /**
     * Collects the permissions whose check result is non-zero. If none remain, the callback gets
     * every requested name mapped to TRUE without launching anything, in a map of capacity at
     * least 16; an empty array gives an empty map. Otherwise only the missing names are launched,
     * and the handler keeps both the full list and the missing list.
     */
    public final void requestAppPermissions(String[] permissions, Function1 callback) {
        ArrayList missing = new ArrayList();
        int length = permissions.length;
        int i = 0;
        while (true) {
            if (i < length) {
                String permission = permissions[i];
                if (ContextCompat.checkSelfPermission(this, permission) != 0) {
                    missing.add(permission);
                }
                i++;
            } else if (missing.isEmpty()) {
                int capacity = MapsKt.mapCapacity(permissions.length);
                LinkedHashMap granted = new LinkedHashMap(capacity < 16 ? 16 : capacity);
                for (String permission : permissions) {
                    granted.put(permission, Boolean.TRUE);
                }
                callback.invoke(granted);
                return;
            } else {
                PermissionResultHandler previousRequest = this.permissionRequest;
                if (previousRequest != null) {
                    previousRequest.onResult(MapsKt.emptyMap());
                }
                this.permissionRequest = new PermissionResultHandler(callback, permissions, missing, 1);
                this.permissionLauncher.launch(missing.toArray(new String[0]));
                return;
            }
        }
    }

    static {
        // The host parsed from the base URL is included too. Being a Set, a repeated host is held
        // once.
        allowedHosts = SetsKt.setOf(new String[]{"portal.example", "www.portal.example", "monitor.portal.example", "branch.example", Uri.parse("https://portal.example/").getHost()});
        // The base URL without its trailing slashes
        String baseUrl = "https://portal.example/";
        CharSequence baseOrigin = "";
        for (int index = baseUrl.length() - 1; index >= 0; index--) {
            if (baseUrl.charAt(index) != '/') {
                baseOrigin = baseUrl.subSequence(0, index + 1);
                break;
            }
        }
        // The stripped base origin can equal an entry already listed, and the Set keeps only one
        // copy.
        messageOrigins = SetsKt.setOf(new String[]{"https://portal.example", "https://monitor.portal.example", baseOrigin.toString()});
    }
}
