/*
 * Routes links through the navigation extension and DeepLinkUtil under Robolectric. Each check
 * pops the application's next started intent to see which activity was opened and with what
 * extras. A plain Activity serves as the host, and freshHost runs before each test. The second
 * test registers a fragment route itself and replays the started intent into DeepLinkActivity to
 * see the fragment it shows.
 */
package com.brisarex.vod.router

import com.brisarex.vod.freshHost
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.brisarex.vod.R
import com.brisarex.vod.ui.about.AboutActivity
import com.brisarex.vod.ui.profile.ProfileFragment
import com.brisarex.vod.ui.web.WebActivity
import com.brisarex.vod.waitForMainLooper
import com.garvefen.base.ext.navigation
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

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    private val host: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun app() = freshHost()

    /**
     * The looper is drained for 400 ms since a start may be posted; null means nothing was
     * started, which the title-only push check relies on.
     */
    private fun next(): Intent? {
        waitForMainLooper(400)
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    }

    /**
     * opened consumes the next intent and fails unless it targets the given class.
     */
    private fun opened(type: Class<*>): Intent = next()!!.also { assertEquals(type.name, it.component!!.className) }

    @Test
    fun linksAndRoutesOpenTheirScreens() {
        // Query values become Double, Int, Boolean or String.
        host.navigation("mobisport://mobi/app/web?url=u&ratio=1.5&page=3&full=true")
        opened(WebActivity::class.java).extras!!.run {
            // "u" stays a String, "1.5" becomes 1.5, "3" becomes 3 and "true" becomes true.
            assertEquals(listOf<Any>("u", 1.5, 3, true), listOf("url", "ratio", "page", "full").map { get(it) })
        }
        // A route path with pairs passes them as extras, the Int 2 staying an Int.
        host.navigation("/app/web", "url" to "v", "page" to 2)
        opened(WebActivity::class.java).extras!!.run { assertEquals(listOf<Any>("v", 2), listOf(getString("url")!!, get("page")!!)) }
        // A plain https link opens WebActivity with the link as its url extra.
        host.navigation("https://a.example/p")
        assertEquals("https://a.example/p", opened(WebActivity::class.java).getStringExtra("url"))

        // Only the "router" entry is routed; a map with just "title" starts nothing.
        DeepLinkUtil.handlePushApp(host, mapOf("router" to "mobisport://mobi/setting/about"))
        opened(AboutActivity::class.java)
        DeepLinkUtil.handlePushApp(host, mapOf("title" to "mobisport://mobi/setting/about"))
        assertNull(next())

        // Web links are left to the caller; weixin, alipays and tel links go to the system.
        assertFalse(DeepLinkUtil.handleUrlApp(host, Uri.parse("https://a.example/p")))
        for (link in listOf("weixin://dl/scan", "alipays://platformapi/startapp", "tel://10086")) {
            assertTrue(DeepLinkUtil.handleUrlApp(host, Uri.parse(link)))
            // Each system link becomes an ACTION_VIEW intent whose data is the link itself.
            next()!!.run { assertEquals(Intent.ACTION_VIEW to link, action to dataString) }
        }
    }

    @Test
    fun oldProfileLinkShowsItsFragmentRouteInDeepLinkActivity() {
        // The app's route table holds no fragment route: the test registers one at the path that
        // old /user/profile links are rewritten to.
        ARouter.getInstance().addRouteGroup {
            it["/home/profile"] = RouteMeta.build(RouteType.FRAGMENT, ProfileFragment::class.java, "/home/profile", "home", null, -1, Int.MIN_VALUE)
        }
        // true means the link was handled, by starting DeepLinkActivity.
        assertTrue(DeepLinkUtil.handleUrlApp(host, Uri.parse("mobisport://mobi/user/profile?tab=2")))
        val intent = opened(DeepLinkActivity::class.java)
        // The started intent is replayed into a real DeepLinkActivity so its container fragment
        // can be checked; tab=2 arrives as the Int argument "tab".
        val shown = Robolectric.buildActivity(DeepLinkActivity::class.java, intent).setup().get()
            .supportFragmentManager.findFragmentById(R.id.container)
        assertTrue(shown is ProfileFragment)
        assertEquals(2, shown!!.requireArguments().getInt("tab"))
    }
}
