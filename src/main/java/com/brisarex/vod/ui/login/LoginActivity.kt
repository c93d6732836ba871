/*
 * Runs phone-number login by SMS code or by password, gated by a privacy-agreement toggle. Clicks
 * are checked by checkPhone and then by the check for the visible mode before a request goes to
 * the view model. The view model's token response is observed in tokenResponse, which saves the
 * credentials to preferences and routes onward based on the intent extras "from_main" and "path".
 * It then sends a LoginEvent and finishes. Sending a code locks the send button for a 60-second
 * countdown.
 */
package com.brisarex.vod.ui.login

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.garvefen.base.ext.isPhoneNO
import com.garvefen.base.ext.navigation
import com.garvefen.base.ext.toast
import com.garvefen.base.ext.validatePhonePwd
import com.blankj.utilcode.util.KeyboardUtils
import com.drake.channel.sendEvent
import com.pelnemex.mom.event.LoginEvent
import com.brisarex.vod.R
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.request.LoginPwdRequest
import com.brisarex.vod.data.request.RegisterRequest
import com.brisarex.vod.data.response.TokenResponse
import com.brisarex.vod.ext.bindLifeCycle
import com.brisarex.vod.ext.encryption
import com.garvefen.base.ext.gone
import com.brisarex.vod.ext.observe
import com.brisarex.vod.ext.preferences
import com.garvefen.base.ext.visible
import com.brisarex.vod.router.LoginNavigationCallbackImpl
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_login.*
import java.util.concurrent.TimeUnit

@AndroidEntryPoint(AppCompatActivity::class)
class LoginActivity : Hilt_LoginActivity(), View.OnClickListener {
    private val viewModel: VodViewModel by viewModels()
    /**
     * Starts false, so confirm is refused until dotLayout has been tapped an odd number of times.
     */
    private var privacyCheck = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        initListener()
        initObserve()
    }

    private fun initObserve() {
        observe(viewModel.tokenResponse, ::tokenResponse)
    }

    /**
     * The saved phone is read from etPhone's current text, not from the request that produced this
     * token.
     */
    private fun tokenResponse(tokenResponse: TokenResponse) {
        preferences.phone = etPhone.text.toString()
        preferences.accessToken = tokenResponse.token.accessToken
        preferences.refreshToken = tokenResponse.token.refreshToken
        preferences.hasPwd = !tokenResponse.emptyPasswd
        // From main, the only onward navigation is to first-time password setup when the account
        // has no password; otherwise the activity just finishes.
        if (intent.getBooleanExtra("from_main", false)) {
            if (tokenResponse.emptyPasswd) {
                //首次设置密码
                ARouter.getInstance().build("/login/password_set")
                    .withBoolean("from_login", true)
                    .navigation(this, LoginNavigationCallbackImpl())
            }
        } else {
            //不是从main进入的，就直接去到之前请求的位置
            when (val path = intent.getStringExtra("path")) {
                // A null path navigates nowhere; the event and finish below still run.
                null -> {
                    //do nothing
                }
                "/login/password_set" -> {
                    // The requested set-password route is swapped for reset when a password
                    // exists, e.g. path "/login/password_set" with emptyPasswd false opens
                    // "/login/password_reset".
                    if (tokenResponse.emptyPasswd) {
                        //首次设置密码
                        ARouter.getInstance().build("/login/password_set")
                            .withBoolean("from_login", true)
                            .navigation(this, LoginNavigationCallbackImpl())
                    } else {
                        //重置密码
                        ARouter.getInstance().build("/login/password_reset")
                            .withBoolean("from_login", true)
                            .navigation(this, LoginNavigationCallbackImpl())
                    }
                }
                else -> {
                    val postcard = ARouter.getInstance().build(path)
                    // All extras of this intent, "path" included, are forwarded to the requested
                    // route.
                    postcard.with(intent.extras).navigation()
                }
            }
        }
        // Reached on every branch, so listeners hear of the login even when no navigation
        // happened.
        sendEvent(LoginEvent())

        finish()
    }

    private fun initListener() {
        tvSendCode.setOnClickListener(this)
        tvConfirm.setOnClickListener(this)
        tvSwitch.setOnClickListener(this)
        tvForgetPwd.setOnClickListener(this)
        tvProtocol.setOnClickListener(this)
        dotLayout.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSendCode -> {
                // The countdown starts only for a valid phone, and it starts before the request is
                // sent.
                if (!checkPhone()) return

                startCountDown()
                viewModel.applyVerCode(RegisterRequest(etPhone.text.toString()))
            }

            R.id.tvConfirm -> {
                KeyboardUtils.hideSoftInput(this)
                if (!checkPhone()) return
                if (!privacyCheck) {
                    toast("请勾选阅读并同意隐私协议")
                    return
                }
                // Both blocks are checked, but tvSwitch always shows one layout and hides the
                // other, so after any switch at most one request is sent per tap.
                if (codeLayout.visibility == View.VISIBLE && checkCodeLogin()) {
                    viewModel.loginVerCode(RegisterRequest(etPhone.text.toString(), etCode.text.toString()))
                }
                if (pwdLayout.visibility == View.VISIBLE && checkPwdLogin()) {
                    // Only the password is passed through encryption(); the SMS code above is sent
                    // as typed.
                    val encodedPwd = etPwd.text.toString().encryption()
                    viewModel.login(LoginPwdRequest(etPhone.text.toString(), encodedPwd))
                }
            }

            R.id.tvSwitch -> {
                //切换登录类型
                if (codeLayout.visibility == View.VISIBLE) {
                    //切换为密码登录
                    codeLayout.gone()
                    pwdLayout.visible()
                    tvForgetPwd.visible()
                    tvSwitch.text = "验证码登录"
                } else {
                    //切换为短信验证码登录
                    codeLayout.visible()
                    pwdLayout.gone()
                    tvForgetPwd.gone()
                    tvSwitch.text = "密码登录"
                }
            }

            R.id.tvForgetPwd -> {
                // "forget_pwd" tells the reset screen it was opened from here rather than after
                // login.
                navigation("/login/password_reset", "forget_pwd" to true)
            }

            R.id.tvProtocol -> {
                //跳转服务隐私协议
                navigation("/app/web", "url" to (preferences.registerUrl ?: ""))
            }

            R.id.dotLayout -> {
                //勾选阅读并同意隐私协议
                privacyCheck = !privacyCheck
                if (privacyCheck) {
                    ivDot.setImageResource(R.drawable.shape_red_dot)
                } else {
                    ivDot.setImageResource(R.drawable.shape_white_gray_dot)
                }
            }
        }
    }

    /**
     * The blank check runs first, so the format toast only appears for non-blank input.
     */
    private fun checkPwdLogin(): Boolean {
        if (etPwd.text.isNullOrBlank()) {
            toast("请输入密码")
            return false
        }
        if (!etPwd.text.toString().validatePhonePwd()) {
            toast("密码格式错误，请使用8位及以上字母+数字的组合")
            return false
        }

        return true
    }

    private fun checkCodeLogin(): Boolean {
        if (etCode.text.isNullOrBlank()) {
            toast("请输入验证码")
            return false
        }

        return true
    }

    private fun checkPhone(): Boolean {
        if (etPhone.text.isNullOrBlank()) {
            toast("请输入手机号")
            return false
        }
        if (!etPhone.text.toString().isPhoneNO()) {
            toast("请输入正确的手机号")
            return false
        }

        return true
    }

    /**
     * interval emits 0,1,…,60 a second apart and take(61) stops after 61 ticks, so the text runs
     * "60s" down to "0s". The first tick comes after one second, so the old label stays for that
     * second. On completion the button is re-enabled and its label restored. bindLifeCycle ties
     * the subscription to this activity.
     */
    private fun startCountDown() {
        tvSendCode.isClickable = false
        tvSendCode.setTextColor(getColor(R.color.black_05))
        Observable.interval(1L, TimeUnit.SECONDS)
            .take(61)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { tvSendCode.text = "${60 - it}s" }
            .doOnComplete {
                tvSendCode.isClickable = true
                tvSendCode.setTextColor(getColor(R.color.color_5E87FA))
                tvSendCode.text = "获取验证码"
            }
            .bindLifeCycle(this)
            .subscribe()
    }
}
