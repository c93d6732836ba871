package com.brisarex.vod

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The start: the real App and the manifest's launcher activity under Robolectric, the host here.
 * It prints the screen once the splash delay has passed (the privacy dialog on a first launch),
 * agrees, and prints the screen that follows. README: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        freshHost()
        // The backend stand-in: the one given with -Dvod.baseUrl, else one started here.
        if (System.getProperty("vod.baseUrl") == null) Backend.server
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val splash = Robolectric.buildActivity(launcher, launch).setup().get()
        waitForMainLooper(2500)
        val dialogTexts = screenTexts(splash)
        println("== ${splash.javaClass.simpleName}\n" + dialogTexts.joinToString("\n"))
        assertTrue(dialogTexts.containsAll(listOf("不同意", "同意")))

        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_confirm).performClick()
        waitForMainLooper(500)
        val main = splash.nextStarted<MainActivity>()
        println("== ${main.javaClass.simpleName}\n" + screenTexts(main).joinToString("\n"))
        assertTrue(splash.isFinishing)
        assertEquals(MainActivity::class.java, main.javaClass)
    }
}
