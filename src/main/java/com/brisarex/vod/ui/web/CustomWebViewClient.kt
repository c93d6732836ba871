package com.brisarex.vod.ui.web

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Passes each link to the page's handleOverrideUrl; a link it does not handle loads in the
 * WebView. When a page has loaded, the progress bar goes and the WebView shows.
 */
class CustomWebViewClient(private val activity: IWebPageView) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return activity.handleOverrideUrl(request.url)
    }

    override fun onPageFinished(view: WebView, url: String?) {
        super.onPageFinished(view, url)
        activity.hideProgressBar()
        activity.showWebView()
    }
}
