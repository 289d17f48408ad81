/*
 * Hosts an in-app browser with a banner ad. onViewCreated hides the banner or loads an ad,
 * depending on the stored purchase flag, then opens the "url" argument in a JavaScript-enabled
 * WebView. Every navigation passes through findVideoUrl: a non-null result cancels the navigation
 * and opens the play-or-download dialog. The host calls onBackPressed to walk the page history and
 * onAdsRemoved to hide the banner later.
 */
package com.lantalia.videodownloaderplus;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lantalia.utils.billing.BillingPrefs;

import fb.video.downloader.plus.R;

/**
 * Browses the site from the "url" argument. A link that leads to a video is not followed: the
 * user is asked whether to play it streamed or to download it.
 */
public class WebViewFragment extends Fragment {

    /**
     * Assigned in onViewCreated; onBackPressed dereferences it, so it must be called only after
     * the view exists.
     */
    CustomWebView webView;

    /**
     * The video a link leads to: the link itself when its path ends in ".mp4", or the decoded
     * "src" of the site's /video_redirect/ page. Null for any other link.
     */
    private static String findVideoUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        // Opaque links such as mailto: have no path and are left to the WebView.
        if (path == null) {
            return null;
        }
        // Matches the path alone, ignoring case, so a query after the name does not block it. A
        // path ending in /Clip.MP4 followed by ?t=1 returns the whole link, query included.
        if (path.toLowerCase().endsWith(".mp4")) {
            return url;
        }
        // Only the path is checked, not the host. A redirect link without a src parameter yields
        // null and is loaded normally.
        if (path.startsWith("/video_redirect/")) {
            return uri.getQueryParameter("src");
        }
        return null;
    }

    private void showVideoDialog(final String videoUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.video_found);
        // Play opens the player with the remote link and streamed set to true; Download hands the
        // same link to DownloadResultReceiver.
        builder.setPositiveButton(R.string.Play, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra("videoUrl", videoUrl);
                intent.putExtra("streamed", true);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.download, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DownloadResultReceiver.download(getActivity(), videoUrl);
            }
        });
        builder.show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Checked each time the view is built, so a purchase made while the view was gone takes
        // effect when it is rebuilt.
        if (BillingPrefs.isAdsRemoved(getActivity().getApplicationContext())) {
            onAdsRemoved();
        } else {
            ((AdView) view.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        }

        webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view, except those that lead to a video.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load the link itself. Returning true cancels
                // it, so the current page stays while the dialog is shown.
                String videoUrl = findVideoUrl(url);
                if (videoUrl == null) {
                    return false;
                }
                showVideoDialog(videoUrl);
                return true;
            }
        });
        // The fragment must be created with an arguments bundle; without one, getArguments() is
        // null and this throws.
        webView.loadUrl(getArguments().getString("url"));
    }

    /**
     * Before the view exists there is no banner to hide; onViewCreated checks the purchase then.
     */
    public void onAdsRemoved() {
        // Any failure here, including a null getView(), is reported to Crashlytics instead of
        // reaching the caller.
        try {
            getView().findViewById(R.id.adView).setVisibility(View.GONE);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Goes back in the page history, or at the first page asks whether to exit.
     */
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            DownloadsFragment.showExitDialog(getActivity());
        }
    }
}
