/*
 * Checks that the manifest declares WebActivity and grants INTERNET, then that the activity shows
 * a full-screen, JavaScript-enabled WebView with a client set and the game URL loaded.
 */
package com.velrator.bscjhnjl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void webViewFillsTheActivityAndLoadsTheGame() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, WebActivity.class);
        // MainActivity starts it this way, so the manifest must declare it and let it reach the web.
        assertNotNull(context.getPackageManager().resolveActivity(intent, 0));
        assertEquals(PackageManager.PERMISSION_GRANTED,
                context.getPackageManager().checkPermission(Manifest.permission.INTERNET, context.getPackageName()));

        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // WebActivity passes only the WebView to setContentView, so it is the content frame's
        // first child.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // setContentView(View) gives the view MATCH_PARENT in both directions, which these checks
        // rely on.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, webView.getLayoutParams().height);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(webView).getWebViewClient());
        // The shadow records the last URL passed to loadUrl, which must equal WebActivity's
        // GameUrl.
        assertEquals("https://game.example/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
