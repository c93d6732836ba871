package com.brisarex.vod.ui.order

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brisarex.vod.Backend
import com.brisarex.vod.MainActivity
import com.brisarex.vod.R
import com.brisarex.vod.nextStarted
import com.brisarex.vod.waitForMainLooper
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderLoginTest {

    /**
     * Runs before each test, so every test starts logged out with no Aria tasks and no unzipped
     * videos.
     */
    @Before
    fun setUp() = orderDevice()

    /**
     * Job 1: logged out, the profile's order entry opens the order login; it checks the phone and
     * the code, counts down once a code is sent, and opens that phone's order list and closes.
     */
    @Test
    fun orderLoginOpensThePhonesOrders() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_community
        waitForMainLooper(100)
        main.findViewById<View>(R.id.tvOrder).performClick()
        // The order entry starts its screen asynchronously, so the looper is pumped until a start
        // is queued; nextStarted then takes that start.
        waitFor(2000) { shadowOf(main).peekNextStartedActivity() != null }
        val login = main.nextStarted<LoginOrderActivity>()
        val phone = login.findViewById<EditText>(R.id.etPhone)
        val send = login.findViewById<TextView>(R.id.tvSendCode)
        val confirm = login.findViewById<View>(R.id.tvConfirm)

        // Nothing is typed yet, so the first check to fail is the missing phone.
        confirm.performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        // Ten digits, one fewer than PHONE, so sending the code fails the format check and not the
        // empty check.
        phone.setText("1380000000")
        send.performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        phone.setText(PHONE)
        confirm.performClick()
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())

        val logged = Backend.server.log().size
        send.performClick()
        // After 1.2 s of looper time, the countdown label should read 60s and the button should
        // take no clicks.
        waitForMainLooper(1200)
        assertEquals("60s", send.text.toString())
        assertFalse(send.isClickable)
        assertTrue(waitFor { Backend.server.log().size > logged })
        login.findViewById<EditText>(R.id.etCode).setText(Backend.codeFor(PHONE))
        confirm.performClick()
        waitFor(2000) { shadowOf(login).peekNextStartedActivity() != null }
        val list = login.nextStarted<VideoOrderListActivity>()
        // The login finishes itself once it has started the list, and it hands the list the phone
        // and code as extras.
        assertTrue(login.isFinishing)
        assertEquals(PHONE, list.intent.getStringExtra("phone"))
        assertEquals(Backend.codeFor(PHONE), list.intent.getStringExtra("ver_code"))
        assertTrue(waitFor { list.findViewById<View>(R.id.contentLayout).isShown })
    }

    companion object {
        const val PHONE = "13800000001"
    }
}
