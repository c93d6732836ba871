/*
 * Drives MainActivity under Robolectric. Tabs are fragments found with their class name as tag and
 * switched by clicking bottom navigation items; a switch hides and shows the existing fragments
 * rather than replacing them, and the shown tab is restored after recreation. The second test
 * checks that back exits only on a second press within two seconds.
 */
package com.brisarex.vod.ui.main

import com.brisarex.vod.freshHost
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.brisarex.vod.Backend
import com.brisarex.vod.MainActivity
import com.brisarex.vod.R
import com.brisarex.vod.ui.home.HomeFragment
import com.brisarex.vod.ui.profile.ProfileFragment
import com.brisarex.vod.waitForMainLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    @Before
    fun backend() {
        // Here Backend.server is read before freshHost, the reverse of the other tests' order.
        Backend.server
        freshHost()
    }

    /**
     * The !! fails the test if no fragment carries that tag.
     */
    private fun MainActivity.tab(type: Class<out Fragment>): Fragment =
        supportFragmentManager.findFragmentByTag(type.name)!!

    private fun MainActivity.click(item: Int) {
        findViewById<View>(item).performClick()
        // 100 ms of main looper lets the fragment transaction from the click apply.
        waitForMainLooper(100)
    }

    @Test
    fun tabsKeepTheirFragmentsAndTheShownTabSurvivesRecreation() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        var main = controller.get()
        waitForMainLooper(100)
        val home = main.tab(HomeFragment::class.java)
        assertTrue(home.isVisible)

        main.click(R.id.navigation_community)
        val profile = main.tab(ProfileFragment::class.java)
        assertTrue(profile.isVisible)
        assertTrue(home.isHidden)
        main.click(R.id.navigation_home)
        // assertSame shows the home fragment was kept, not rebuilt.
        assertSame(home, main.tab(HomeFragment::class.java))
        assertTrue(home.isVisible && profile.isHidden)

        main.click(R.id.navigation_community)
        // recreate destroys and rebuilds the activity from saved state; the profile tab must still
        // be the shown one.
        main = controller.recreate().get()
        waitForMainLooper(100)
        assertTrue(main.tab(ProfileFragment::class.java).isVisible)
        assertTrue(main.tab(HomeFragment::class.java).isHidden)
        // The tabs still switch after recreation.
        main.click(R.id.navigation_home)
        assertTrue(main.tab(HomeFragment::class.java).isVisible)
        assertTrue(main.tab(ProfileFragment::class.java).isHidden)
    }

    @Test
    fun backTwiceWithinTwoSecondsCloses() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A full back press is a down event followed by an up event.
        val back = {
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        back()
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // Waiting past two seconds makes the next press a first press again, so only the third,
        // right after it, finishes the activity.
        Thread.sleep(2100)
        back()
        assertFalse(main.isFinishing)
        back()
        assertTrue(main.isFinishing)
    }
}
