/*
 * Opens WebActivity with different extras and drives its WebView through Robolectric's shadow,
 * calling the shadow's chrome and page clients directly as the page would. It checks url decoding
 * and the title rule, then the progress bar. It then checks link routing through DeepLinkUtil,
 * full-screen video and the JavaScript bridge. It ends with back-key history and the destruction
 * of the WebView. One controller, shown, is kept so the last screen opened can be paused, stopped
 * and destroyed at the end.
 */
package com.brisarex.vod.ui.web

import com.brisarex.vod.freshHost
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.brisarex.vod.R
import com.brisarex.vod.ui.about.AboutActivity
import com.brisarex.vod.waitForMainLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.lang.reflect.Proxy
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class WebTest {

    /**
     * The query's ?, = and & are changed by URLEncoder, so the encoded form differs from the page,
     * and decoding can be told apart from none.
     */
    private val page = "https://a.example/p?q=a&r=b"

    @Before
    fun app() = freshHost()

    /**
     * Holds the controller of the screen opened last; a second open() replaces it.
     */
    private lateinit var shown: ActivityController<WebActivity>

    /**
     * Boolean values go in as boolean extras; every other value is cast to String, so any other
     * type throws ClassCastException.
     */
    private fun open(vararg extras: Pair<String, Any>): WebActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java)
        extras.forEach { (k, v) -> if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v as String) }
        shown = Robolectric.buildActivity(WebActivity::class.java, intent).setup()
        return shown.get()
    }

    /**
     * A dynamic proxy for WebResourceRequest. Only getUrl is answered, with the given url; every
     * other method returns null.
     */
    private fun request(url: String) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, m, _ ->
        if (m.name == "getUrl") Uri.parse(url) else null
    } as WebResourceRequest

    @Test
    fun opensThePageWithTitleProgressLinksBridgeHistoryAndFullScreenVideo() {
        // An undecoded url stays as given, and extra_title wins over the page's title.
        var web = open("url" to URLEncoder.encode(page, "utf-8"), "extra_title" to "Fixed")
        var webView = web.findViewById<WebView>(R.id.webView)
        // Without extra_need_decode, the WebView loads the url exactly as encoded.
        assertEquals(URLEncoder.encode(page, "utf-8"), shadowOf(webView).lastLoadedUrl)
        // The page reports its own title, yet the toolbar keeps extra_title.
        shadowOf(webView).webChromeClient.onReceivedTitle(webView, "Page")
        assertEquals("Fixed", web.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())

        web = open("url" to URLEncoder.encode(page, "utf-8"), "extra_need_decode" to true)
        webView = web.findViewById(R.id.webView)
        val shadow = shadowOf(webView)
        val chrome = shadow.webChromeClient
        // With extra_need_decode set, the decoded page is loaded, and with no extra_title the
        // page's title reaches the toolbar.
        assertEquals(page, shadow.lastLoadedUrl)
        chrome.onReceivedTitle(webView, "Page")
        assertEquals("Page", web.findViewById<TextView>(R.id.tvToolbarTitle).text.toString())
        val progress = web.findViewById<WebProgress>(R.id.progressBar)
        // At 40 the bar is visible with progress 40, and the end of the page hides it.
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE to 40, progress.visibility to progress.progress)
        shadow.webViewClient.onPageFinished(webView, page)
        assertEquals(View.GONE, progress.visibility)

        // Links go through DeepLinkUtil: app links open their screen, web links load here.
        assertTrue(shadow.webViewClient.shouldOverrideUrlLoading(webView, request("mobisport://mobi/setting/about")))
        waitForMainLooper(400)
        assertEquals(AboutActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
        // false leaves a web link for the WebView to load itself.
        assertFalse(shadow.webViewClient.shouldOverrideUrlLoading(webView, request("https://a.example/q")))

        // A page's full-screen video shows over the page in landscape until back ends it.
        var hidden = false
        val video = View(web)
        // The callback sets hidden when the activity ends the custom view.
        chrome.onShowCustomView(video, WebChromeClient.CustomViewCallback { hidden = true })
        // The video sits in a FullscreenHolder over the page; the WebView turns INVISIBLE and the
        // screen turns landscape.
        assertTrue(video.parent is FullscreenHolder && video.isShown)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, web.requestedOrientation)
        assertEquals(View.INVISIBLE, webView.visibility)
        // Back during full-screen video ends the video instead of going back or closing: hidden
        // turns true, the orientation returns to portrait and the WebView shows again.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(hidden && !video.isShown)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.requestedOrientation)
        assertEquals(View.VISIBLE, webView.visibility)

        // The bridge, called from the page's thread: refreshWeb reloads on the UI thread, back
        // goes back in history first, closeWeb closes; the WebView is destroyed with the screen.
        val bridge = shadow.getJavascriptInterface("jsBridge") as WebActivity.WebAppInterface
        // Called from another thread and joined. The reload is posted, so none is counted until
        // the main looper runs.
        Thread { bridge.refreshWeb() }.apply { start() }.join()
        assertEquals(0, shadow.reloadInvocations)
        waitForMainLooper(0)
        assertEquals(1, shadow.reloadInvocations)
        // Two history entries let the WebView go back, so back goes back once and the screen stays
        // open.
        shadow.pushEntryToHistory(page)
        shadow.pushEntryToHistory("https://a.example/q")
        web.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(web.isFinishing)
        bridge.closeWeb("{}")
        assertTrue(web.isFinishing)
        // Destroying the screen must also destroy its WebView.
        shown.pause().stop().destroy()
        assertTrue(shadow.wasDestroyCalled())
    }
}
