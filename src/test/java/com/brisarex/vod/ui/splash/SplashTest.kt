/*
 * Covers the splash screen's privacy flow across four launches that share preferences. The first
 * launch shows the dialog after a delay; its two linked titles open web pages, and declining
 * finishes the splash without storing agreement. The second launch asks again; agreeing stores the
 * choice, runs a listener registered on the popup and starts MainActivity. Later launches skip the
 * dialog, and pressing back during the wait starts nothing.
 */
package com.brisarex.vod.ui.splash

import com.brisarex.vod.freshHost
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.brisarex.vod.MainActivity
import com.brisarex.vod.R
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.ui.web.WebActivity
import com.brisarex.vod.waitForMainLooper
import com.brisarex.vod.widget.PrivacyPopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    /**
     * Each test starts from a fresh host; the launches inside the test then share whatever
     * preferences they store.
     */
    @Before
    fun host() = freshHost()

    /**
     * setup() runs create, start and resume, which starts the splash delay.
     */
    private fun launch() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Takes the application's next queued start, so each check sees only the starts made after the
     * previous check.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    @Test
    fun privacyDialogOnFirstLaunchThenStraightToMain() {
        // First launch: after 2 s the dialog; its two titles open the web pages.
        var splash = launch()
        // 2.5 s of looper time covers the 2 s wait before the dialog appears.
        waitForMainLooper(2500)
        var dialog = ShadowDialog.getLatestDialog()
        val content = dialog.findViewById<TextView>(R.id.tvContent)
        val text = content.text as Spanned
        // Each clickable span must cover a title in 《》. Clicking it starts WebActivity, and the
        // last path segment of the url extra is collected, in span order.
        val pages = text.getSpans(0, text.length, ClickableSpan::class.java).map {
            assertTrue(text.substring(text.getSpanStart(it), text.getSpanEnd(it)).matches(Regex("《.+》")))
            it.onClick(content)
            waitForMainLooper(400)
            nextStarted().run {
                assertEquals(WebActivity::class.java.name, component!!.className)
                getStringExtra("url")!!.substringAfterLast('/')
            }
        }
        assertEquals(listOf("register.html", "privacyProtection.html"), pages)

        // Declining closes the app and stores nothing.
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        // Declining finishes the splash and leaves agreePrivacy false.
        assertTrue(splash.isFinishing)
        assertFalse(preferences.agreePrivacy)
        waitForMainLooper(400)
        // After declining, no activity was started.
        assertNull(nextStarted())

        // The next launch asks again; agreeing stores the choice, runs an action registered on
        // the dialog and opens MainActivity.
        splash = launch()
        waitForMainLooper(2500)
        dialog = ShadowDialog.getLatestDialog()
        var registered = false
        // Walks up the parents of tv_confirm to the PrivacyPopupView that holds it, so the
        // listener is registered on the dialog the user is about to confirm.
        generateSequence(dialog.findViewById<View>(R.id.tv_confirm)) { it.parent as? View }.filterIsInstance<PrivacyPopupView>()
            .first().registerListener { onConfirm { registered = true } }
        dialog.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitForMainLooper(400)
        assertTrue(registered)
        assertTrue(preferences.agreePrivacy)
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)

        // A later launch goes straight to MainActivity.
        val shown = ShadowDialog.getShownDialogs().size
        splash = launch()
        waitForMainLooper(2500)
        // The second pump gives the delayed start time to run after the 2.5 s wait.
        waitForMainLooper(400)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)

        // Back during the wait closes the splash, and nothing opens after it.
        launch().onBackPressedDispatcher.onBackPressed()
        waitForMainLooper(2500)
        waitForMainLooper(400)
        // Back during the wait leaves nothing queued to start.
        assertNull(nextStarted())
    }
}
