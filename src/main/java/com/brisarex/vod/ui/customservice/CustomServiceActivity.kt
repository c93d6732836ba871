/*
 * Shows a customer-service screen with three tappable rows that open a FAQ web page, a suggestion
 * screen and a contact screen. onCreate inflates the layout, runs the empty initView, then
 * registers the activity itself as the click listener for all three rows. onClick picks a router
 * path from the tapped view's id.
 */
package com.brisarex.vod.ui.customservice

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.garvefen.base.ext.navigation
import com.brisarex.vod.R
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.router.LoginNavigationCallbackImpl
import dagger.hilt.android.AndroidEntryPoint

/**
 * The class extends the generated Hilt_CustomServiceActivity, whose base is the AppCompatActivity
 * named here.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class CustomServiceActivity : Hilt_CustomServiceActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_service)
        initView()
        initListener()
    }

    private fun initListener() {
        findViewById<TextView>(R.id.tvQuest).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSuggest).setOnClickListener(this)
        findViewById<TextView>(R.id.tvContact).setOnClickListener(this)
    }

    /**
     * A null view or any other id falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvQuest -> {
                // A null faqUrl is sent as an empty string, so the "url" extra is never null.
                navigation(this,"/app/web", Pair("url",preferences.faqUrl?:""))
            }
            R.id.tvSuggest -> {
                // Unlike the other two rows, this one builds the ARouter request directly so it
                // can pass a LoginNavigationCallbackImpl as the navigation callback.
                ARouter.getInstance().build("/setting/suggest").navigation(this,
                    LoginNavigationCallbackImpl()
                )
            }
            R.id.tvContact -> {
                navigation(this,"/setting/contact")
            }
        }
    }

    private fun initView() {

    }
}
