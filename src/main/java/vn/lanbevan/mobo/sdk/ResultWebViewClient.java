/*
 * Keeps link navigation inside the WebView and reports page progress to a ResultListener as the
 * strings start and finish.
 */
package vn.lanbevan.mobo.sdk;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import vn.lanbevan.sdk.lib.ResultListener;

public class ResultWebViewClient extends WebViewClient {

    private ResultListener<String> resultListener;

    public ResultWebViewClient(ResultListener<String> resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Loads every followed address in this same WebView and returns true to mark it handled, so no
     * outside app is opened.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String webUrl) {
        webView.loadUrl(webUrl);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The listener is called without a null check, so the constructor has to be given a
        // non-null one.
        resultListener.onSuccess("start");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        resultListener.onSuccess("finish");
    }
}
