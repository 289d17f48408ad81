/*
 * A WebView subclass that filters and rewrites URLs given to loadUrl; the five constructors only
 * forward to the matching WebView constructors.
 */
package com.lantalia.videodownloaderplus;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    /**
     * Makes the save-device redirect happen at most once for the life of this view; nothing resets
     * it.
     */
    boolean loginRedirected = false;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CustomWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
    }

    // JavaScript URLs are ignored while the hit target is a text field;
    // the login save-device page is redirected to the home page once.
    @Override
    public void loadUrl(String url) {
        WebView.HitTestResult hr = getHitTestResult();
        // The load goes ahead unless all three hold: the URL starts with javascript:, a hit test
        // result exists, and its type is an editable text field. For example, an https URL always
        // passes this check.
        if (!url.startsWith("javascript:") || hr == null || hr.getType() != WebView.HitTestResult.EDIT_TEXT_TYPE) {
            // Once the flag is set, later save-device URLs fall to the else branch and load
            // unchanged.
            if (url.contains("facebook.com/login/save-device") && !loginRedirected) {
                loginRedirected = true;
                super.loadUrl("https://m.facebook.com");
            } else {
                super.loadUrl(url);
            }
        }
    }
}
