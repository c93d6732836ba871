/*
 * Drives session handling against Backend.server under Robolectric. Tests log in through the login
 * screen, put doctored tokens into preferences, submit from the suggestion screen, and check the
 * toast and what the backend recorded. Other tests build the Retrofit client the way
 * ApplicationModule provides it, to check the refresh call, form posting, the session cookie's
 * reuse and expiry, and ExceptionUtil's error-to-toast mapping. State is shared through
 * preferences and the backend's log and suggestions, so every test relies on start having run
 * first.
 */
package com.brisarex.vod.account

import com.brisarex.vod.Backend
import com.brisarex.vod.R
import com.brisarex.vod.data.request.LoginPwdRequest
import com.brisarex.vod.di.module.ApplicationModule
import com.brisarex.vod.freshHost
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.ui.login.LoginActivity
import com.brisarex.vod.ui.question.SuggestActivity
import com.brisarex.vod.util.ExceptionUtil
import com.garvefen.net.ApiException
import com.garvefen.net.NetManager
import com.pelnemex.mom.provider.BaseNetProvider
import okhttp3.FormBody
import okhttp3.Request
import com.google.gson.JsonParseException
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    /**
     * Before every test this calls freshHost and reads Backend.server, the same two steps
     * deviceWithBackend takes.
     */
    @Before
    fun start() {
        freshHost()
        Backend.server
    }

    @Test
    fun callWithDeadTokenRefreshesOnceAndIsRetried() {
        // A real code login leaves a valid token pair in preferences; live keeps the access token
        // so the test can later prove it was replaced.
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().codeLogin("13700000004")
        val live = preferences.accessToken
        // The backend will not accept this access token, so the suggestion submit can only succeed
        // by getting a new token and retrying.
        preferences.accessToken = "expired"
        val suggest = Robolectric.buildActivity(SuggestActivity::class.java).setup().get()
        suggest.type(R.id.etContent, "登录过期后的建议")
        suggest.click(R.id.tvConfirm)
        assertEquals("提交成功", toast())
        // The stored suggestion shows the retried request reached the backend.
        assertTrue("登录过期后的建议" in Backend.server.suggestions())
        assertTrue(preferences.accessToken.isNotEmpty())
        // The new token must differ from both the planted value and the pre-login token, so a
        // fresh token was really issued.
        assertNotEquals("expired", preferences.accessToken)
        assertNotEquals(live, preferences.accessToken)
    }

    /**
     * With the refresh token dead too, the backend's 403 for the refresh ends the call with its
     * message, and nothing is submitted. The service's own refresh call reaches the backend.
     */
    @Test
    fun deadRefreshTokenFailsTheCall() {
        preferences.accessToken = "expired"
        preferences.refreshToken = "expired"
        val suggest = Robolectric.buildActivity(SuggestActivity::class.java).setup().get()
        suggest.type(R.id.etContent, "两个令牌都过期")
        suggest.click(R.id.tvConfirm)
        assertEquals("登录已失效，请重新登录", toast())
        assertFalse("两个令牌都过期" in Backend.server.suggestions())

        // The service is built as ApplicationModule wires it, so its own refreshToken call goes
        // through the same client and error handling as the screen's call.
        val api = ApplicationModule().run { provideApiService(provideRetrofit()) }
        // runCatching turns the thrown exception into a value; if the call succeeded,
        // exceptionOrNull gives null and the message assertion fails.
        val refused = runCatching { runBlocking { api.refreshToken(LoginPwdRequest("13700000006")) } }.exceptionOrNull()
        assertEquals("登录已失效，请重新登录", refused?.message)
    }

    /** A form post goes as JSON with its values decoded: a quote in a value stays inside it. */
    @Test
    fun formValuesArriveAsJsonText() {
        // callFactory is the OkHttp client inside NetManager's Retrofit, used directly so a raw
        // form body can be posted.
        val client = NetManager.getRetrofit(base(), BaseNetProvider(RuntimeEnvironment.getApplication())).callFactory()
        val form = FormBody.Builder().add("Phone", "137 \"0001\"").build()
        val call = client.newCall(Request.Builder().url(base() + "hls/applyVerCode").post(form).build())
        // The call is expected to throw, and its message is the backend's answer for this phone
        // value; a successful call would leave the message null.
        assertEquals("请输入正确的手机号", runCatching { call.execute() }.exceptionOrNull()?.message)
    }

    /**
     * The backend's session cookie comes back on the login's next call, a new launch's client
     * sends it from SharedPreferences, and once it has expired it is no longer sent.
     */
    @Test
    fun sessionCookieIsSentBackKeptAndDroppedWhenExpired() {
        // The log size is taken first so newSessions sees only this test's entries; each "new
        // session" line contributes its last word, the path that got the session.
        val from = Backend.server.log().size
        fun newSessions() = Backend.server.log().drop(from).filter { it.startsWith("new session") }
            .map { it.substringAfterLast(' ') }
        Robolectric.buildActivity(LoginActivity::class.java).setup().get().codeLogin("13700000005")
        // Only the first login call opened a session; the later login calls came back with its
        // cookie.
        assertEquals(listOf("/applyVerCode"), newSessions())

        // A freshly built service acts like a new launch; its getBanner opens no session, so the
        // cookie came from storage.
        val relaunched = ApplicationModule().run { provideApiService(provideRetrofit()) }
        runBlocking { relaunched.getBanner() }
        assertEquals(listOf("/applyVerCode"), newSessions())

        // The property is set only around this one call and cleared in finally, so the next
        // getBanner and later tests do not see it.
        System.setProperty("backend.sessionSeconds", "1")
        try {
            runBlocking { relaunched.getBanner() }
        } finally {
            System.clearProperty("backend.sessionSeconds")
        }
        // Sleeping 1100 ms outlasts the one second set above, so the next getBanner opens a second
        // session, on /film/getBanner.
        Thread.sleep(1100)
        runBlocking { relaunched.getBanner() }
        assertEquals(listOf("/applyVerCode", "/film/getBanner"), newSessions())
    }

    @Test
    fun errorMessages() {
        // http builds a Retrofit HttpException for the given status with an empty error body.
        fun http(code: Int) = HttpException(Response.error<Any>(code, "".toResponseBody()))
        listOf(
            http(500) to "服务器发生错误", http(404) to "请求地址不存在", http(403) to "请求被服务器拒绝",
            http(502) to "Response.error()", UnknownHostException("api.example") to "网络异常，请检查网络后重试",
            SocketTimeoutException() to "请求网络超时", ApiException("验证码错误") to "验证码错误",
            JsonParseException("bad") to "数据解析错误", IllegalStateException() to "后台服务器繁忙，请稍后再试"
        ).forEach { (error, message) ->
            ExceptionUtil.catchException(error)
            // Each error goes through catchException and must leave its own latest toast; 502,
            // outside the mapped 500, 404 and 403, is expected to show the text
            // "Response.error()".
            assertEquals(message, toast())
        }
    }
}
