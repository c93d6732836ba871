package com.brisarex.vod.ui.web

import android.content.pm.ActivityInfo
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Reports loading progress and the page title to WebActivity, and shows a page's full-screen
 * view (such as a playing video) in landscape over the WebView until the page or the back key
 * ends it.
 */
class CustomWebChromeClient(private val activity: WebActivity) : WebChromeClient() {

    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        activity.startProgress(newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String?) {
        super.onReceivedTitle(view, title)
        activity.setTitle(title ?: "")
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Only one full-screen view at a time.
        if (customView != null) {
            callback.onCustomViewHidden()
            return
        }
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        activity.hideWebView()
        activity.fullViewAddView(view)
        customView = view
        customViewCallback = callback
        activity.showVideoFullView()
    }

    override fun onHideCustomView() {
        val view = customView ?: return
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        activity.getVideoFullView().removeView(view)
        customView = null
        activity.hideVideoFullView()
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        activity.showWebView()
    }

    fun inCustomView(): Boolean = customView != null
}
