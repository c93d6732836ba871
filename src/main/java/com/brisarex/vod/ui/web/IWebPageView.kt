package com.brisarex.vod.ui.web

import android.net.Uri
import android.view.View

/**
 * What the web clients ask of the page that holds the WebView.
 */
interface IWebPageView {

    fun hideProgressBar()

    fun showWebView()

    fun hideWebView()

    /**
     * newProgress runs from 0 to 100.
     */
    fun startProgress(newProgress: Int)

    /**
     * Adds a page's full-screen view (e.g. a video) above the window content.
     */
    fun fullViewAddView(view: View)

    fun showVideoFullView()

    fun hideVideoFullView()

    fun setTitle(title: String)

    /**
     * Returns true when the link was handled and the WebView should not load it.
     */
    fun handleOverrideUrl(uri: Uri): Boolean
}
