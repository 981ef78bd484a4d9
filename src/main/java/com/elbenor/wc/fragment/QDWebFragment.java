/*
 * Shows one page in an X5 web view with JavaScript enabled. The address comes from the arguments
 * set in newInstance: the url when it is not empty, otherwise the article's mobile url; with
 * neither, nothing loads. The host must call onBackPressed. It steps back through the page history
 * and, once there is none, finishes the activity with RESULT_OK and the "info" argument.
 */
package com.elbenor.wc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.longchat.base.model.QDAccHistoryModel;
import com.tencent.smtt.sdk.WebViewClient;
import com.elbenor.wc.view.X5WebView;

/**
 * One web page: the given url, or the official-account article's page. Back goes back in the
 * page's history; past its first page the screen closes and hands the opener's "info" back.
 */
public class QDWebFragment extends Fragment {
    /**
     * Null until onCreateView runs, which is why onBackPressed checks it.
     */
    public X5WebView webView;

    public static QDWebFragment newInstance(String url, String info, QDAccHistoryModel article) {
        QDWebFragment fragment = new QDWebFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("info", info);
        // Kept in the arguments so the values survive recreation of the fragment; article may be
        // null.
        args.putSerializable("article", article);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new X5WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url = getArguments().getString("url");
        QDAccHistoryModel article = (QDAccHistoryModel) getArguments().getSerializable("article");
        // A non-empty url takes precedence over the article.
        if (TextUtils.isEmpty(url) && article != null) {
            url = article.getMobileUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    public void onBackPressed() {
        // Before the view exists, or on the first page, control falls through to closing the
        // screen.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        Intent data = new Intent();
        // The info argument goes back unchanged and may be null.
        data.putExtra("info", getArguments().getString("info"));
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }
}
