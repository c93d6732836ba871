/*
 * Drives the login, register and password screens under Robolectric against the BackendServer
 * started by Backend, reading each verification code from the server's log through
 * Backend.codeFor. Results are checked through preferences, toasts and the next started activity.
 * Backend.server is started once for the whole run, and each test uses phone numbers that no other
 * test here uses.
 */
package com.brisarex.vod.account

import com.alibaba.android.arouter.launcher.ARouter
import com.brisarex.vod.Backend
import com.brisarex.vod.MainActivity
import com.brisarex.vod.R
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.nextStarted
import com.brisarex.vod.ui.customservice.CustomServiceActivity
import com.brisarex.vod.ui.login.LoginActivity
import com.brisarex.vod.ui.login.RegisterActivity
import com.brisarex.vod.ui.password.PasswordResetActivity
import com.brisarex.vod.ui.password.PasswordSetActivity
import com.brisarex.vod.ui.question.SuggestActivity
import com.brisarex.vod.ui.setting.SettingActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Login, register, password set and reset, and the login gate, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Before
    fun start() {
        deviceWithBackend()
    }

    @Test
    fun firstCodeLoginFromProfileSetsPasswordWhichThenLogsIn() {
        val phone = "13700000001"
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.navView).selectedItemId = R.id.navigation_community
        settle()
        assertEquals("请登录", main.text(R.id.tvNickname))
        main.click(R.id.loginLayout)
        val login = main.nextStarted<LoginActivity>()

        login.type(R.id.etPhone, phone)
        login.click(R.id.tvSendCode)
        waitForCountdown()
        // After the 1100 ms wait either 60s or 59s can be showing, depending on whether the
        // countdown has ticked yet. The button stays unclickable while the countdown runs.
        assertTrue(login.text(R.id.tvSendCode).matches(Regex("(59|60)s")))
        assertFalse(login.findViewById<android.view.View>(R.id.tvSendCode).isClickable)
        // Ticks the agreement; without it confirm is refused, as loginRefusesBadInput shows.
        login.click(R.id.dotLayout)
        // The code the server logged for this phone when tvSendCode was clicked.
        login.type(R.id.etCode, Backend.codeFor(phone))
        login.click(R.id.tvConfirm)
        assertEquals(phone, preferences.phone)
        assertTrue(preferences.accessToken.isNotEmpty() && preferences.refreshToken.isNotEmpty())
        assertFalse(preferences.hasPwd)
        assertTrue(login.isFinishing)
        assertEquals(phone, main.text(R.id.tvNickname)) // the header followed LoginEvent

        val set = login.nextStarted<PasswordSetActivity>()
        // Reached straight after login, the screen hides its back button; reached from settings in
        // ProfileTest, it shows it.
        assertFalse(set.shown(R.id.toolbarBackLayout))
        assertEquals("手机号：$phone", set.text(R.id.tvPhone))
        // Each row is a password, its repeat and the refusal expected. The rows follow the
        // screen's order of checks, so the all-letters password is judged on format only once both
        // fields match.
        for ((pwd, again, refusal) in listOf(
            Triple("", "", "请输入密码"), Triple("abc12345", "", "请再次输入密码"),
            Triple("abc12345", "abc12346", "两次输入密码不一致"), Triple("abcdefgh", "abcdefgh", "密码格式错误，请使用8位及以上字母+数字的组合")
        )) {
            set.type(R.id.etPwd, pwd)
            set.type(R.id.etPwdAgain, again)
            set.click(R.id.tvConfirm)
            assertEquals(refusal, toast())
        }
        set.type(R.id.etPwd, "abc12345")
        set.type(R.id.etPwdAgain, "abc12345")
        set.click(R.id.tvConfirm)
        assertEquals("设置成功", toast())
        assertTrue(preferences.hasPwd && set.isFinishing)

        // Emptied so the non-empty check at the end proves the password login stored a new token.
        preferences.accessToken = ""
        passwordLogin(phone, "abc12346")
        assertEquals("密码错误", toast())
        val again = passwordLogin(phone, "abc12345")
        assertTrue(again.isFinishing && preferences.hasPwd && preferences.accessToken.isNotEmpty())
    }

    /**
     * Each confirm meets the next unmet check in order: phone empty, phone format, agreement,
     * code. In password mode it then meets password empty, password format, and last the server's
     * unregistered answer. None of these stores a token or closes the screen.
     */
    @Test
    fun loginRefusesBadInput() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.tvConfirm)
        assertEquals("请输入手机号", toast())
        login.type(R.id.etPhone, "12345678901")
        login.click(R.id.tvConfirm)
        assertEquals("请输入正确的手机号", toast())
        login.type(R.id.etPhone, "13700000009")
        login.click(R.id.tvConfirm)
        assertEquals("请勾选阅读并同意隐私协议", toast())
        login.click(R.id.dotLayout)
        login.click(R.id.tvConfirm)
        assertEquals("请输入验证码", toast())
        login.click(R.id.tvSwitch)
        // tvSwitch turns the screen to password mode: the password field and forgot link are shown
        // and the code field is hidden.
        assertTrue(login.shown(R.id.pwdLayout) && login.shown(R.id.tvForgetPwd) && !login.shown(R.id.codeLayout))
        login.click(R.id.tvConfirm)
        assertEquals("请输入密码", toast())
        login.type(R.id.etPwd, "12345678")
        login.click(R.id.tvConfirm)
        assertEquals("密码格式错误，请使用8位及以上字母+数字的组合", toast())
        login.type(R.id.etPwd, "abc12345")
        login.click(R.id.tvConfirm)
        assertEquals("该手机号未注册", toast())
        assertFalse(login.isFinishing)
        assertEquals("", preferences.accessToken)
    }

    @Test
    fun registerThenForgottenPasswordResetLogsIn() {
        val phone = "13700000002"
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etPhone, phone)
        login.click(R.id.tvSendCode)
        ARouter.getInstance().build("/login/register").navigation()
        settle()
        val register = login.nextStarted<RegisterActivity>()
        register.type(R.id.etPhone, phone)
        register.type(R.id.etPwd, Backend.codeFor(phone))
        register.click(R.id.tvConfirm)
        // The second confirm for the same phone is refused as already registered, which shows the
        // first one went through.
        register.click(R.id.tvConfirm)
        assertEquals("该手机号已注册", toast())

        login.click(R.id.tvSwitch)
        login.click(R.id.tvForgetPwd)
        val reset = login.nextStarted<PasswordResetActivity>()
        // Opened from login, the reset screen has a phone field and no stored-phone line; opened
        // from settings in ProfileTest, it is the reverse.
        assertTrue(reset.shown(R.id.phoneLayout) && !reset.shown(R.id.tvPhone))
        reset.click(R.id.tvConfirm)
        assertEquals("请输入手机号", toast())
        reset.type(R.id.etPhone, phone)
        reset.click(R.id.tvSendCode)
        reset.click(R.id.tvConfirm)
        assertEquals("请输入验证码", toast())
        reset.type(R.id.etCode, Backend.codeFor(phone))
        reset.type(R.id.etPwd, "new12345")
        reset.type(R.id.etPwdAgain, "new1234")
        reset.click(R.id.tvConfirm)
        assertEquals("两次输入密码不一致", toast())
        reset.type(R.id.etPwdAgain, "new12345")
        reset.click(R.id.tvConfirm)
        assertEquals("修改成功", toast())
        assertTrue(reset.isFinishing)

        assertTrue(passwordLogin(phone, "new12345").isFinishing)
        assertEquals(phone, preferences.phone)
    }

    @Test
    fun loginGateOpensLoginThenTheRequestedScreen() {
        val service = Robolectric.buildActivity(CustomServiceActivity::class.java).setup().get()
        service.click(R.id.tvSuggest)
        val login = service.nextStarted<LoginActivity>()
        assertEquals("/setting/suggest", login.intent.getStringExtra("path"))
        login.codeLogin("13700000003")
        val suggest = login.nextStarted<SuggestActivity>()
        suggest.click(R.id.tvConfirm)
        assertEquals("请输入内容", toast())
        suggest.type(R.id.etContent, "希望增加更多影片")
        suggest.click(R.id.tvConfirm)
        assertEquals("提交成功", toast())
        assertTrue(suggest.isFinishing && "希望增加更多影片" in Backend.server.suggestions())
        service.click(R.id.tvSuggest) // logged in: straight through
        assertEquals("SuggestActivity", started().first)

        // the other gated route: password set, reached from settings; a new account goes on to it
        preferences.accessToken = ""
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.click(R.id.tvPassword)
        val login2 = settings.nextStarted<LoginActivity>()
        assertEquals("/login/password_set", login2.intent.getStringExtra("path"))
        // A new phone, so the account has no password and login goes on to the set screen it was
        // asked for.
        login2.codeLogin("13700000013")
        val set = login2.nextStarted<PasswordSetActivity>()
        assertFalse(set.shown(R.id.toolbarBackLayout))
        set.click(R.id.tvToolbarRight) // 跳过
        assertTrue(set.isFinishing)
    }

    private fun waitForCountdown() = com.brisarex.vod.waitForMainLooper(1100)

    /**
     * Logs in by password on a new LoginActivity; the caller judges the outcome from the returned
     * activity, toasts and preferences.
     */
    private fun passwordLogin(phone: String, pwd: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.etPhone, phone)
        login.click(R.id.tvSwitch)
        login.type(R.id.etPwd, pwd)
        login.click(R.id.dotLayout)
        login.click(R.id.tvConfirm)
        return login
    }
}
