/*
 * Drives the profile tab and the screens it leads to under Robolectric. The checks cover the
 * activity each entry starts, the URL it carries, toggled preferences, toasts and dialogs. The
 * contract URLs are read from preferences after profile() has let the main screen settle, and the
 * login and custom-service screens open those same URLs.
 */
package com.brisarex.vod.account

import android.content.Intent
import android.os.Environment
import com.brisarex.vod.Backend
import com.brisarex.vod.MainActivity
import com.brisarex.vod.R
import com.brisarex.vod.ShadowBeta
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.nextStarted
import com.brisarex.vod.screenTexts
import com.brisarex.vod.ui.about.AboutActivity
import com.brisarex.vod.ui.contact.ContactActivity
import com.brisarex.vod.ui.customservice.CustomServiceActivity
import com.brisarex.vod.ui.login.LoginActivity
import com.brisarex.vod.ui.password.PasswordResetActivity
import com.brisarex.vod.ui.password.PasswordSetActivity
import com.brisarex.vod.ui.profile.ProfileFragment
import com.brisarex.vod.ui.question.QuestionActivity
import com.brisarex.vod.ui.setting.SettingActivity
import com.brisarex.vod.waitForMainLooper
import com.drake.channel.sendEvent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelnemex.mom.event.LoginEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Profile, settings, about, contact, custom service and question, and the URLs from getContract. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Before
    fun start() {
        deviceWithBackend()
    }

    /**
     * Builds the main screen and lets it settle, then switches to the community tab, where the
     * profile header tvNickname lives, and settles again.
     */
    private fun profile(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_community
        settle()
        return main
    }

    @Test
    fun contractUrlsFromHomeOpenFromProfileLoginAndCustomService() {
        val main = profile()
        val faq = base() + "files/faq.html"
        assertEquals(base() + "files/register.html", preferences.registerUrl)
        assertEquals(base() + "files/pay.html", preferences.payUrl)
        assertEquals(faq, preferences.faqUrl)
        assertEquals("请登录", main.text(R.id.tvNickname))
        for ((entry, target) in listOf(
            R.id.tvSetting to ("SettingActivity" to null), R.id.tvCustomService to ("CustomServiceActivity" to null),
            R.id.tvAviation to ("WebActivity" to faq), R.id.tvMoreVideo to ("LocalVideoListActivity" to null),
            R.id.tvDownload to ("DownloadListActivity" to null)
        )) {
            main.click(entry)
            assertEquals(target, started())
        }
        // Toggling the switch turns the deleteZip preference on.
        main.click(R.id.scDeleteZip)
        assertTrue(preferences.deleteZip)

        Robolectric.buildActivity(LoginActivity::class.java).setup().get().click(R.id.tvProtocol)
        assertEquals("WebActivity" to base() + "files/register.html", started())
        val service = Robolectric.buildActivity(CustomServiceActivity::class.java).setup().get()
        service.click(R.id.tvQuest)
        assertEquals("WebActivity" to faq, started())
        service.click(R.id.tvContact)
        assertEquals("ContactActivity" to null, started())
        // No click here: QuestionActivity opens the FAQ page by itself once it is set up and
        // settled.
        Robolectric.buildActivity(QuestionActivity::class.java).setup()
        settle()
        assertEquals("WebActivity" to faq, started())
    }

    @Test
    fun settingsPasswordJumpStartAboutAndLogout() {
        val phone = "13700000005"
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().codeLogin(phone)
        val main = profile()
        assertEquals(phone, main.text(R.id.tvNickname))
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals("v1.0.0", settings.text(R.id.tvVersionName))
        assertTrue(settings.shown(R.id.logoutLayout))

        settings.click(R.id.tvPassword) // no password yet: set it
        val set = settings.nextStarted<PasswordSetActivity>()
        assertTrue(set.shown(R.id.toolbarBackLayout))
        set.type(R.id.etPwd, "set12345")
        set.type(R.id.etPwdAgain, "set12345")
        set.click(R.id.tvConfirm)
        assertTrue(preferences.hasPwd)
        settings.click(R.id.tvPassword) // now reset it, by a code sent to the stored phone
        val reset = settings.nextStarted<PasswordResetActivity>()
        assertEquals("手机号：$phone", reset.text(R.id.tvPhone))
        assertFalse(reset.shown(R.id.phoneLayout))
        reset.click(R.id.tvSendCode)
        reset.type(R.id.etCode, Backend.codeFor(phone))
        reset.type(R.id.etPwd, "res12345")
        reset.type(R.id.etPwdAgain, "res12345")
        reset.click(R.id.tvConfirm)
        assertEquals("修改成功", toast())
        assertTrue(reset.isFinishing)

        settings.click(R.id.scJumpStart)
        assertTrue(preferences.jumpStart)
        settings.click(R.id.aboutLayout)
        assertEquals("AboutActivity" to null, started())

        // The profile's view destroyed and made again (as behind another screen): a login event
        // meanwhile goes nowhere, and the new view follows the logout below.
        val crashes = mutableListOf<Throwable>()
        // Anything that reaches this thread's uncaught-exception handler while the view is gone is
        // collected, and the list must end up empty.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        val tabs = main.supportFragmentManager
        val profile = tabs.findFragmentByTag(ProfileFragment::class.java.name)!!
        // detach destroys the fragment's view but keeps the fragment, so the LoginEvent is sent
        // while there is no view for it to update.
        tabs.beginTransaction().detach(profile).commitNow()
        sendEvent(LoginEvent())
        settle()
        tabs.beginTransaction().attach(profile).commitNow()
        // Reset before the check, so a failed assertion leaves no collecting handler on the
        // thread.
        Thread.currentThread().uncaughtExceptionHandler = null
        assertEquals(emptyList<Throwable>(), crashes)

        // Logging out asks for confirmation first. Confirming clears the token, phone and hasPwd
        // and closes settings.
        settings.click(R.id.logoutLayout)
        assertTrue("确定退出登录吗?" in screenTexts(settings))
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.xpopup_confirm_ok).performClick()
        settle()
        assertEquals("", preferences.accessToken)
        assertEquals("", preferences.phone)
        assertFalse(preferences.hasPwd)
        assertTrue(settings.isFinishing)
        assertEquals("请登录", main.text(R.id.tvNickname)) // the header followed LogoutEvent
    }

    @Test
    fun aboutChecksUpdateAndContactShowsDialsAndSaves() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertEquals("v1.0.0", about.text(R.id.tvVersionName))
        // upgradeChecks is static and never reset, so it is compared with its value from before
        // the click.
        val checks = ShadowBeta.upgradeChecks
        about.click(R.id.checkUpdateLayout)
        assertEquals(checks + 1, ShadowBeta.upgradeChecks)

        val contact = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        settle()
        assertEquals("联系电话: 400-800-1234", contact.text(R.id.tvPhone))
        assertTrue(contact.shown(R.id.hotlineLayout))
        assertEquals("保存图片后在微信中扫码关注公众号", contact.text(R.id.tvTip))
        // The call button only opens the dialer with the number (ACTION_DIAL), checked on the next
        // started intent.
        contact.click(R.id.tvCallPhone)
        val dial = shadowOf(contact).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL to "tel:400-800-1234", dial.action to dial.dataString)
        // The folder is made first so listFiles below returns an array. The save must leave
        // exactly one non-empty .jpg in it.
        val camera = File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }
        contact.click(R.id.tvConfirm)
        // Gives real time for the save on the app's own threads, then runs the toast it posts.
        waitForMainLooper(500)
        assertEquals("保存成功", toast())
        assertEquals(1, camera.listFiles()!!.count { it.name.endsWith(".jpg") && it.length() > 0 })
    }
}
