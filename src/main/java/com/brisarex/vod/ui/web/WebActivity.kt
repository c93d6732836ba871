/*
 * Shows a web page in a WebView, with the address taken from intent extras or from the intent's
 * data URI. initView reads the extras and optionally URL-decodes the address. It then configures
 * the WebView, loads that address, and afterwards loads any data URI; onNewIntent repeats only the
 * data-URI load. The chrome and view clients get this activity as IWebPageView and call back into
 * it for progress, title, visibility, fullscreen video and deep links. The back key leaves
 * fullscreen video first, then steps back through page history, then closes; onDestroy dismantles
 * the fullscreen holder and the WebView.
 */
package com.brisarex.vod.ui.web

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.content.Intent
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.garvefen.base.ext.gone
import com.garvefen.base.ext.invisible
import com.garvefen.base.ext.visible
import com.garvefen.base.ui.base.BaseActivity
import com.brisarex.vod.R
import com.brisarex.vod.router.DeepLinkUtil

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

class WebActivity : BaseActivity(), IWebPageView {
    /**
     * Title from the extras; when non-empty it replaces any page title passed to setTitle.
     */
    private var mTitle: String? = null
    private var mUrl: String? = null
    private var mNeedDecodeUrl: Boolean = false

    /**
     * Created only by fullViewAddView, so showVideoFullView, hideVideoFullView and
     * getVideoFullView throw UninitializedPropertyAccessException before the first fullscreen
     * request.
     */
    private lateinit var mVideoFullView: FrameLayout
    /**
     * Set in initWebView; onKeyDown checks isInitialized before asking it about the custom view.
     */
    private lateinit var mWebChromeClient: CustomWebChromeClient

    override fun getLayoutId(): Int? {
        return R.layout.activity_web
    }

    override fun initView() {
        findViewById<ImageView>(R.id.ivToolbarBack).setImageResource(
            R.drawable.ic_close
        )
        val bundle = intent.extras
        if (bundle != null) {
            val url = bundle.getString("url")
            mTitle = bundle.getString("extra_title")
            // Read before handleUrl runs, because handleUrl branches on this flag.
            mNeedDecodeUrl = bundle.getBoolean("extra_need_decode", false)
            if (!url.isNullOrEmpty()) {
                handleUrl(url)
            }
        }
        // initWebView loads mUrl first; a data URI on the intent is then loaded second, so with
        // both present the data URI load is the later one.
        initWebView()
        getDataFromBrowser(intent)
    }

    private fun initWebView() {
        val settings: WebSettings = findViewById<WebView>(R.id.webView).settings
        settings.apply {
            loadWithOverviewMode = false
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            useWideViewPort = true
            javaScriptEnabled = true
            blockNetworkImage = false
            domStorageEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

            //新窗口处理
            setSupportMultipleWindows(true)
            mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            builtInZoomControls = true
            defaultTextEncodingName = "GBK"
            textZoom = 100
        }
        // Together with textZoom 100, the page starts at 100% scale and 100% text size.
        findViewById<WebView>(R.id.webView).setInitialScale(100)

        mWebChromeClient = CustomWebChromeClient(this)
        findViewById<WebView>(R.id.webView).webChromeClient = mWebChromeClient
        findViewById<WebView>(R.id.webView).webViewClient = CustomWebViewClient(this)

        // Page scripts reach the methods of WebAppInterface through the global object name
        // jsBridge.
        findViewById<WebView>(R.id.webView).addJavascriptInterface(
            WebAppInterface(
                this@WebActivity
            ), "jsBridge"
        )
        findViewById<WebView>(R.id.webView).loadUrl(mUrl)

    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so each one posts its work
     * to the UI thread.
     */
    inner class WebAppInterface(val context: WebActivity) {
        /**
         * webview刷新
         */
        @JavascriptInterface
        fun refreshWeb() {
            context.runOnUiThread { findViewById<WebView>(R.id.webView).reload() }
        }

        /**
         * 关闭当前web页面
         */
        @JavascriptInterface
        fun closeWeb(json: String) {
            context.runOnUiThread { onBackPressed() }

        }
    }


    private fun handleUrl(url: String) {
        mUrl = if (mNeedDecodeUrl) {
            try {
                URLDecoder.decode(url, "utf-8")
            } catch (e: UnsupportedEncodingException) {
                url
            }
        } else {
            url
        }
    }

    override fun hideProgressBar() {
        findViewById<WebProgress>(R.id.progressBar).hide()
    }

    override fun showWebView() {
        findViewById<WebView>(R.id.webView).visible()
    }

    override fun hideWebView() {
        findViewById<WebView>(R.id.webView).invisible()
    }

    override fun startProgress(newProgress: Int) {
        findViewById<WebProgress>(R.id.progressBar).setWebProgress(newProgress)
    }


    /**
     * Wraps the video view in a FullscreenHolder added on top of the window's decor view, and
     * keeps the holder so show and hide can toggle it.
     */
    override fun fullViewAddView(view: View) {
        val decor = window.decorView as FrameLayout
        mVideoFullView = FullscreenHolder(this)
        mVideoFullView.addView(view)
        decor.addView(mVideoFullView)
    }

    override fun initData() {

    }

    override fun showVideoFullView() {
        mVideoFullView.visible()
    }

    override fun hideVideoFullView() {
        mVideoFullView.gone()
    }

    /**
     * With mTitle "Help", the toolbar shows "Help" whatever the page reports; with mTitle null or
     * empty, the page title is used.
     */
    override fun setTitle(title: String) {
        val toolbarTitle = findViewById<TextView>(R.id.tvToolbarTitle)
        if (mTitle.isNullOrEmpty()) {
            toolbarTitle.text = title
        } else {
            toolbarTitle.text = mTitle
        }
    }


    override fun handleOverrideUrl(uri: Uri): Boolean {
        return DeepLinkUtil.handleUrlApp(this, uri)
    }

    fun getVideoFullView(): FrameLayout {
        return mVideoFullView
    }

    /**
     * Reading resources runs the getResources override below, which puts a non-1 font scale back
     * to the defaults.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.fontScale != 1f) {
            resources
        }
    }

    /**
     * Every call applies a default Configuration (font scale 1.0), so a system font scale of 1.3
     * still renders text at 1.0.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = Configuration()
        config.setToDefaults()
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    /**
     * Back handling order: fullscreen video, then WebView history, then closing the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //判断是否是全屏
            if (this::mWebChromeClient.isInitialized) {
                if (mWebChromeClient.inCustomView()) {
                    hideCustomView()
                    return true
                }
            }
            if (findViewById<WebView>(R.id.webView).canGoBack()) {
                findViewById<WebView>(R.id.webView).goBack()
                return true
            } else {
                onBackPressed()
            }
        }
        // Keys other than back fall through here, so default handling still applies to them.
        return false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getDataFromBrowser(intent)
    }

    private fun getDataFromBrowser(intent: Intent) {
        // Intents without a data URI are ignored; load failures are only printed.
        val data = intent.data ?: return
        try {
            //加载URL内容
            findViewById<WebView>(R.id.webView).loadUrl(data.toString())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<WebView>(R.id.webView).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<WebView>(R.id.webView).onResume()
        // resumeTimers resumes JavaScript timers for every WebView in the process, not just this
        // one.
        findViewById<WebView>(R.id.webView).resumeTimers()
    }

    override fun onDestroy() {
        // The holder exists only if fullscreen video was ever shown.
        if (this::mVideoFullView.isInitialized) {
            mVideoFullView.clearAnimation()
            mVideoFullView.removeAllViews()
        }

        if (findViewById<WebView>(R.id.webView) != null) {
            // Loading an empty page and clearing history before teardown leaves no page content
            // running or reachable.
            findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                null,
                "",
                "text/html",
                "utf-8",
                null
            )
            findViewById<WebView>(R.id.webView).clearHistory()
            // Out of its parent the WebView can't be looked up any more, so it is held here.
            val webView = findViewById<WebView>(R.id.webView)
            val parent: ViewGroup =
                findViewById<WebView>(R.id.webView).parent as ViewGroup
            // The WebView is detached from its parent before destroy is called on it.
            parent.removeView(findViewById<WebView>(R.id.webView))
            webView.removeAllViews()
            webView.stopLoading()
            webView.webChromeClient = null
            webView.webViewClient = null
            // Destroy comes last, after loading has stopped and both clients are detached.
            webView.destroy()
            findViewById<WebProgress>(R.id.progressBar).reset()
        }
        super.onDestroy()
    }

    /**
     * After the chrome client hides the fullscreen view, the activity is forced back to portrait.
     */
    private fun hideCustomView() {
        mWebChromeClient.onHideCustomView()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
}
