/*
 * Renders a profile screen whose header switches between a login prompt and the stored phone
 * number, depending on whether an access token is saved. Once the view exists, onViewCreated
 * subscribes to login and logout events and registers click listeners. initView then redraws the
 * header on every onResume and on each matching event. onClick maps view ids to router paths,
 * sending some of them through a login navigation callback. A confirm dialog clears the stored
 * credentials and redraws the header, and a switch writes its state straight to preferences.
 */
package com.brisarex.vod.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.alibaba.android.arouter.launcher.ARouter
import com.garvefen.base.ext.navigation
import com.drake.channel.ChannelScope
import com.drake.channel._channel
import com.lxj.xpopup.XPopup
import com.pelnemex.mom.event.LoginEvent
import com.pelnemex.mom.event.LogoutEvent
import com.brisarex.vod.R
import com.garvefen.base.ext.gone
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.router.LoginNavigationCallbackImpl
import kotlinx.coroutines.launch

//个人中心
class ProfileFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both calls read view!! and initObserver needs viewLifecycleOwner, so they must run here,
        // after onCreateView has returned the inflated layout.
        initObserver()
        initListener()
    }

    // Refresh the header whenever a logout or login event arrives on the channel bus
    private fun initObserver() {
        // Each subscription runs until the fragment's view is destroyed, as it redraws that view.
        // One scope handles logout and the other handles login.
        ChannelScope(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY).launch {
            for (bus in _channel.openSubscription()) {
                if (bus.event is LogoutEvent) {
                    initView()
                }
            }
        }
        ChannelScope(viewLifecycleOwner, Lifecycle.Event.ON_DESTROY).launch {
            for (bus in _channel.openSubscription()) {
                if (bus.event is LoginEvent) {
                    initView()
                }
            }
        }
    }

    private fun initView() {
        view!!.findViewById<RelativeLayout>(R.id.toolbarBackLayout).gone()
        view!!.findViewById<TextView>(R.id.tvToolbarTitle).text = "我的"
        // A null token and an empty token both count as logged out, and the logout dialog stores
        // "" rather than null, so isNullOrEmpty is what makes the header fall back to the prompt
        // after logout.
        if (preferences.accessToken.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.tvNickname).text = "请登录"
            // The header row is clickable only while logged out; when logged in, its listener is
            // cleared so a tap does nothing.
            view!!.findViewById<LinearLayout>(R.id.loginLayout).setOnClickListener(this)
        } else {
            view!!.findViewById<TextView>(R.id.tvNickname).text = preferences.phone
            view!!.findViewById<LinearLayout>(R.id.loginLayout).setOnClickListener(null)
        }
    }

    private fun initListener() {
        view!!.findViewById<TextView>(R.id.tvMoreVideo).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.localVideoLayout).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvSetting).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvCustomService).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvAviation).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvDownload).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvOrder).setOnClickListener(this)
        // The saved value is applied before the listener is attached, so restoring the checked
        // state does not trigger a write back to preferences.
        view!!.findViewById<SwitchCompat>(R.id.scDeleteZip).isChecked = preferences.deleteZip
        view!!.findViewById<SwitchCompat>(R.id.scDeleteZip)
                .setOnCheckedChangeListener { _, isChecked ->
                    preferences.deleteZip = isChecked
                }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.loginLayout -> navigation(this, "/login/main", "from_main" to true)
            R.id.tvSetting -> navigation(this, "/setting/settings")
            R.id.tvCustomService -> navigation(this, "/setting/custom_service")
            R.id.tvContact -> navigation(this, "/setting/contact")
            // A missing FAQ URL is passed to the web page as an empty string rather than null.
            R.id.tvAviation -> navigation(this, "/app/web", "url" to (preferences.faqUrl
                    ?: ""))
            // The text link and the local-video row both open the same list.
            R.id.tvMoreVideo, R.id.localVideoLayout -> navigation(this, "/video/list")
            R.id.tvResetPwd -> {
                // hasPwd picks the route: reset an existing password, or set a first one through
                // ARouter with the login navigation callback.
                if (preferences.hasPwd) {
                    navigation(this, "/login/password_reset")
                } else {
                    ARouter.getInstance().build("/login/password_set")
                            .navigation(activity, LoginNavigationCallbackImpl()
                            )
                }
            }
            R.id.tvSuggest -> ARouter.getInstance().build("/setting/suggest")
                    .navigation(activity, LoginNavigationCallbackImpl())
            R.id.tvLogout -> {
                showLogoutDialog()
            }
            R.id.tvOrder -> {
                // The order entry depends on the token: with none, it opens the order login page;
                // otherwise, it opens the order list.
                if (preferences.accessToken.isNullOrEmpty()) {
                    navigation(this, "/order/login")
                } else {
                    navigation(this, "/order/list")
                }
            }
            R.id.tvDownload -> navigation(this, "/order/download")
        }
    }

    private fun showLogoutDialog() {
        XPopup.Builder(requireActivity())
                .asConfirm("", "确定退出登录吗?", "取消", "确定",
                        {
                            preferences.accessToken = ""
                            preferences.refreshToken = ""
                            preferences.hasPwd = false
                            preferences.phone = ""
                            preferences.password = ""
                            initView()
                        }, null, false)
                .show()
    }

    override fun onResume() {
        super.onResume()
        // Redrawing on every resume picks up a login state changed on other screens, in addition
        // to the channel events.
        initView()
    }
}
