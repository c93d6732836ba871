/*
 * Provides the phone login screen for looking up orders. The first step checks the phone number,
 * asks VodViewModel for a verification code and locks the send button for a 60-second countdown.
 * Confirming checks the phone again and requires a non-blank code. It then routes to "/order/list"
 * with both values as extras and closes this screen once the route arrives.
 */
package com.brisarex.vod.ui.order

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.garvefen.base.ext.isPhoneNO
import com.garvefen.base.ext.toast
import com.brisarex.vod.R
import com.brisarex.vod.data.api.VodViewModel
import com.brisarex.vod.data.request.RegisterRequest
import com.brisarex.vod.ext.bindLifeCycle
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.activity_login_order.*
import java.util.concurrent.TimeUnit

@AndroidEntryPoint(AppCompatActivity::class)
class LoginOrderActivity : Hilt_LoginOrderActivity(), View.OnClickListener {

    private val viewModel by viewModels<VodViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_order)
        initListener()
        initObserve()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvSendCode).setOnClickListener(this)
        findViewById<TextView>(R.id.tvConfirm).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSendCode -> {
                // checkPhone shows its own toast, so a failed check just stops here.
                if (checkPhone().not()) return
                // The countdown starts before the request is made and runs whatever the request's
                // outcome.
                startCountDown()
                val phone = etPhone.text.toString()
                viewModel.applyVerCode(RegisterRequest(phone))
            }
            R.id.tvConfirm -> {
                if (checkPhone().not()) return
                if (etCode.text.isNullOrBlank()) {
                    "请输入验证码".toast()
                    return
                }
                // The code is not checked here; phone and code are passed on, and finish runs only
                // on arrival, so a failed navigation leaves this screen open.
                ARouter.getInstance().build("/order/list")
                    .withString("phone", etPhone.text.toString())
                    .withString("ver_code", etCode.text.toString())
                    .navigation(this, object : NavCallback() {
                        override fun onArrival(postcard: Postcard?) {
                            finish()
                        }

                    })

            }
        }

    }

    /**
     * The blank check comes before the format check, so an empty field gets its own message.
     */
    private fun checkPhone(): Boolean {
        if (etPhone.text.isNullOrBlank()) {
            "请输入手机号".toast()
            return false
        }
        if (etPhone.text.toString().isPhoneNO().not()) {
            "请输入正确的手机号".toast()
            return false
        }
        return true
    }

    private fun initObserve() {

    }

    private fun startCountDown() {
        // Making the button unclickable blocks repeat sends until the countdown completes.
        tvSendCode.isClickable = false
        tvSendCode.setTextColor(getColor(R.color.black_05))
        // The interval emits 0 to 60 one second apart and take(61) ends it after the last tick.
        // The subscription is bound to this activity via bindLifeCycle.
        Observable.interval(1, TimeUnit.SECONDS)
            .take(61)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Tick 0 shows "60s" and tick 60 shows "0s", after which completion restores the
                // button.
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

}
