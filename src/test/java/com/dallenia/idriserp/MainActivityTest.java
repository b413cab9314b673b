/*
 * Checks MainActivity's own handling of its WebView under Robolectric: the start page and
 * settings, which deep links are loaded, new intents, state restore, lifecycle forwarding and the
 * back button. The start helper builds the activity from an optional VIEW link and runs it through
 * resume.
 */
package com.dallenia.idriserp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start(String url) {
        Intent intent = url == null ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void startLoadsThePortal() {
        MainActivity activity = start(null);
        assertEquals("https://portal.example/", shadowOf(activity.webView).getLastLoadedUrl());
        // The user agent must end with the app marker and version, and a matching idris_app cookie
        // must be set for the portal.
        assertTrue(activity.webView.getSettings().getUserAgentString().endsWith(" IDRISERP-Android/1.0.2"));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(CookieManager.getInstance().getCookie("https://portal.example/").contains("idris_app=1.0.2"));
        assertEquals(View.GONE, activity.placeholderView.getVisibility());

        View root = activity.findViewById(R.id.root);
        // System-bar insets of 24 at the top and 48 at the bottom must become the root view's
        // padding, with left and right staying 0.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(0, 24, 0, 48)).build());
        assertEquals(List.of(0, 24, 0, 48), List.of(root.getPaddingLeft(), root.getPaddingTop(), root.getPaddingRight(), root.getPaddingBottom()));
    }

    @Test
    public void deepLinksLoadOnlyAllowedHttpsHosts() {
        // An allowed host over https loads as given; the same link over http, or any other host,
        // falls back to the start page.
        assertEquals("https://monitor.portal.example/x", shadowOf(start("https://monitor.portal.example/x").webView).getLastLoadedUrl());
        assertEquals("https://portal.example/", shadowOf(start("http://monitor.portal.example/x").webView).getLastLoadedUrl());
        assertEquals("https://portal.example/", shadowOf(start("https://evil.example/x").webView).getLastLoadedUrl());
    }

    @Test
    public void newIntentLoadsItsLinkOnlyWhenItHasData() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowWebView web = shadowOf(controller.get().webView);
        // A new VIEW intent loads its link, a MAIN intent without data leaves the page alone, and
        // a host that is not accepted sends the WebView to the start page.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://branch.example/a")));
        assertEquals("https://branch.example/a", web.getLastLoadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals("https://branch.example/a", web.getLastLoadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.example/a")));
        assertEquals("https://portal.example/", web.getLastLoadedUrl());
    }

    @Test
    public void recreatedActivityRestoresTheWebViewInsteadOfLoading() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // One history entry is pushed before saving; the recreated activity must show it rather
        // than reload the start page.
        shadowOf(first.get().webView).pushEntryToHistory("https://portal.example/orders");
        Bundle state = new Bundle();
        first.saveInstanceState(state);
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        assertEquals("https://portal.example/orders", shadowOf(second.webView).getLastLoadedUrl());
    }

    @Test
    public void pauseAndResumeReachTheWebView() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The static isResumed flag follows resume and pause, and both calls are passed on to the
        // WebView.
        assertTrue(MainActivity.isResumed);
        controller.pause();
        assertFalse(MainActivity.isResumed);
        assertTrue(shadowOf(controller.get().webView).wasOnPauseCalled());
        controller.resume();
        assertTrue(shadowOf(controller.get().webView).wasOnResumeCalled());
    }

    @Test
    public void backGoesBackInHistoryElseFinishes() {
        MainActivity activity = start(null);
        ShadowWebView web = shadowOf(activity.webView);
        // With history, back calls goBack once and the activity stays; without history, goBack is
        // not called again and the activity finishes.
        web.setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        web.setCanGoBack(false);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }
}
