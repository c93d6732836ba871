/*
 * Shows the installed app's version name and starts an update check through Bugly's Beta module
 * when the user taps a row. onCreate sets the layout before attaching the listener and filling the
 * text, because both look up views that exist only after setContentView.
 */
package com.brisarex.vod.ui.about

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.AppUtils
import com.tencent.bugly.beta.Beta
import com.brisarex.vod.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class AboutActivity : Hilt_AboutActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        initView()
        initListener()
        initData()
    }

    private fun initView() {

    }

    private fun initListener() {
        findViewById<LinearLayout>(R.id.checkUpdateLayout).setOnClickListener(this)
    }

    private fun initData() {
        findViewById<TextView>(R.id.tvVersionName).let {
            it.text = "v" + AppUtils.getAppVersionName()
        }
    }

    /**
     * The activity is the single listener, so clicks are told apart by view id; a null view
     * matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.checkUpdateLayout -> {
                Beta.checkUpgrade()
            }
        }
    }
}
