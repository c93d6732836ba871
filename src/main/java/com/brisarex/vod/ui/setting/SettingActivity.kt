/*
 * Runs the settings screen. It shows or hides the logout row based on the stored access token,
 * keeps the jumpStart switch in step with preferences, and routes taps to the password, about and
 * logout flows. A password tap picks its route from preferences.hasPwd. Confirming logout wipes
 * the stored credentials, broadcasts a LogoutEvent and closes the screen.
 */
package com.brisarex.vod.ui.setting

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.garvefen.base.ext.navigation
import com.garvefen.base.ext.visible
import com.blankj.utilcode.util.AppUtils
import com.drake.channel.sendEvent
import com.lxj.xpopup.XPopup
import com.pelnemex.mom.event.LogoutEvent
import com.brisarex.vod.R
import com.garvefen.base.ext.gone
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.router.LoginNavigationCallbackImpl
import com.brisarex.vod.ui.base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(BaseActivity::class)
class SettingActivity : Hilt_SettingActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        initView()
        initListener()
        initData()
    }

    private fun initView() {
        val accessToken = preferences.accessToken
        // A null or empty token counts as logged out and hides the logout row; after logout sets
        // the token to "", this branch is taken again.
        if (accessToken.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.logoutLayout).gone()
        } else {
            findViewById<LinearLayout>(R.id.logoutLayout).visible()
        }
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvPassword).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.logoutLayout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.aboutLayout).setOnClickListener(this)
        // The saved value is set before the listener is attached, so restoring it does not write
        // back to preferences.
        findViewById<SwitchCompat>(R.id.scJumpStart).isChecked = preferences.jumpStart
        findViewById<SwitchCompat>(R.id.scJumpStart).setOnCheckedChangeListener { _, b ->
            preferences.jumpStart = b
        }
    }

    private fun initData() {
        // A version name of 1.4.0, for example, is shown as v1.4.0.
        findViewById<TextView>(R.id.tvVersionName).text = "v" + AppUtils.getAppVersionName()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.logoutLayout -> showLogoutDialog()

            R.id.tvPassword -> {
                // Users with a password go to the reset screen; others go to the set screen
                // through ARouter, with LoginNavigationCallbackImpl as the navigation callback.
                if (preferences.hasPwd){
                    navigation("/login/password_reset")
                }else {
                    ARouter.getInstance().build("/login/password_set")
                        .navigation(this, LoginNavigationCallbackImpl())
                }

            }

            R.id.aboutLayout -> navigation("/setting/about")

            R.id.recyclerView,
            R.id.item_btn -> navigation("/video/list")

            R.id.ivSetting -> navigation("/setting/settings")
        }
    }

    private fun showLogoutDialog() {
        XPopup.Builder(this)
            .asConfirm("", "确定退出登录吗?", "取消", "确定", {
                preferences.accessToken = ""
                preferences.refreshToken = ""
                preferences.hasPwd = false
                preferences.phone = ""
                preferences.password = ""
                initView()
                // Credentials are cleared before the event is sent, so anything reacting to
                // LogoutEvent already sees the logged-out preferences.
                sendEvent(LogoutEvent())
                finish()
            }, null, false)
            .show()
    }
}
