/*
 * Lets the user set a new password with a verification code, in one of two modes chosen by a
 * launch extra. In forgotten-password mode the user types a phone number, which is checked and
 * sent with both requests. In the other mode the phone from preferences is shown read-only and
 * used for the code. Send-code starts a 60-second countdown and asks the view model for a code,
 * while confirm runs the field checks and submits a PasswordResetRequest; each observed result
 * shows a toast and closes the screen.
 */
package com.brisarex.vod.ui.password

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.garvefen.base.ext.isPhoneNO
import com.garvefen.base.ext.toast
import com.garvefen.base.ext.validatePhonePwd
import com.blankj.utilcode.util.KeyboardUtils
import com.brisarex.vod.R
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.request.PasswordResetRequest
import com.brisarex.vod.data.request.RegisterRequest
import com.brisarex.vod.ext.bindLifeCycle
import com.brisarex.vod.ext.encryption
import com.garvefen.base.ext.gone
import com.brisarex.vod.ext.observe
import com.brisarex.vod.ext.preferences
import com.garvefen.base.ext.visible
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_password_reset.*
import java.util.concurrent.TimeUnit

/**
 * Hilt injects through the generated base class, which is why the class extends
 * Hilt_PasswordResetActivity rather than AppCompatActivity directly.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class PasswordResetActivity : Hilt_PasswordResetActivity(), View.OnClickListener {

    private val viewModel: VodViewModel by viewModels()
    /**
     * Read lazily because the intent is only usable once the activity exists; a missing
     * "forget_pwd" extra falls back to false, the stored-phone mode.
     */
    private val isForgetPwd by lazy {
        intent.getBooleanExtra("forget_pwd", false)
    }

    /**
     * setContentView must come first because the synthetic view accessors used by the init calls
     * look their views up in this layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_password_reset)
        initListener()
        initObserve()
        initData()
    }

    /**
     * The title is set on every start, not only once in onCreate.
     */
    override fun onStart() {
        super.onStart()
        findViewById<TextView>(R.id.tvToolbarTitle).text = "重置密码"
    }

    private fun initObserve() {
        observe(viewModel.pwdResponse, ::pwdResponse)
        observe(viewModel.suggestResponse, ::suggestResponse)
    }

    private fun initData() {
        if (isForgetPwd) {
            phoneLayout.visible()
            tvPhone.gone()
        } else {
            phoneLayout.gone()
            tvPhone.visible()
            tvPhone.text = "手机号：${preferences.phone}"
        }
    }

    /**
     * The Boolean payload is not read; any emission of pwdResponse is treated as success.
     */
    private fun pwdResponse(
        @Suppress("UNUSED_PARAMETER")
        it: Boolean) {
        toast("设置成功")
        finish()
    }

    private fun initListener() {
        tvConfirm.setOnClickListener(this)
        tvSendCode.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.tvConfirm -> {
                KeyboardUtils.hideSoftInput(this)
                if (!checkConfirm()) {
                    return
                }
                // Only the forgotten-password request carries the phone number; the other mode
                // sends just the code and the encrypted password.
                if (isForgetPwd) {
                    viewModel.updatePasswdPhoneVerCode(
                        PasswordResetRequest(
                            etCode.text.toString(),
                            etPwd.text.toString().encryption(),
                            etPhone.text.toString()
                        )
                    )
                } else {
                    viewModel.updatePasswdVerCode(PasswordResetRequest(etCode.text.toString(), etPwd.text.toString().encryption()))
                }
            }

            R.id.tvSendCode -> {
                if (isForgetPwd) {
                    if (!checkPhone()) {
                        return
                    }
                    // The countdown starts before the code request is made, so the button stays
                    // locked for the full period whatever the request's outcome.
                    startCountDown()
                    viewModel.applyVerCode(RegisterRequest(etPhone.text.toString()))
                } else {
                    startCountDown()
                    viewModel.applyVerCode(RegisterRequest(preferences.phone.toString()))
                }
            }
        }
    }

    /**
     * 手机号校验
     */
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
     * 设置密码按钮校验
     */
    private fun checkConfirm() : Boolean {
        // Checks run in screen order and stop at the first failure, so each click shows at most
        // one toast.
        if (isForgetPwd && !checkPhone()) {
            return false
        }
        if (etCode.text.isNullOrBlank()) {
            toast("请输入验证码")
            return false
        }
        if (etPwd.text.isNullOrBlank()) {
            toast("请输入密码")
            return false
        }
        if (etPwdAgain.text.isNullOrBlank()) {
            toast("请再次输入密码")
            return false
        }
        if (etPwd.text.toString() != etPwdAgain.text.toString()) {
            toast("两次输入密码不一致")
            return false
        }
        // Both fields go through validatePhonePwd, though they are already known to be equal here.
        if (etPwd.text.toString().validatePhonePwd() && etPwdAgain.text.toString().validatePhonePwd()) {
            //8位以上数字子母组合
        } else {
            toast("密码格式错误，请使用8位及以上字母+数字的组合")
            return false
        }
        return true
    }

    /**
     * 验证码倒计时
     */
    private fun startCountDown() {
        // Disabling clicks blocks a second code request while the countdown runs.
        tvSendCode.isClickable = false
        tvSendCode.setTextColor(getColor(R.color.black_05))
        // interval emits 0 after one second and take(61) keeps values 0 to 60, so the label reads
        // 60s down to 0s over about a minute before doOnComplete restores the button;
        // bindLifeCycle ties the subscription to this activity.
        Observable.interval(1, TimeUnit.SECONDS)
            .take(61)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                tvSendCode.text = "${60 - it}s"
            }
            .doOnComplete {
                tvSendCode.isClickable = true
                tvSendCode.setTextColor(getColor(R.color.color_5E87FA))
                tvSendCode.text = "获取验证码"
            }
            .bindLifeCycle(this)
            .subscribe()
    }

    /**
     * Handled like pwdResponse, with a different toast text.
     */
    private fun suggestResponse(@Suppress("UNUSED_PARAMETER") it: Boolean) {
        toast("修改成功")
        finish()
    }

}
