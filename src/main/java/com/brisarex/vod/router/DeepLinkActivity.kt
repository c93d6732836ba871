/*
 * Hosts a routed Fragment. It reads the route path from the "open_fragment" extra and asks ARouter
 * for that route; if the route yields a Fragment, the activity gives it the launching intent's
 * extras and swaps it into R.id.container. DeepLinkUtil.navigation launches it this way for
 * Fragment routes.
 */
package com.brisarex.vod.router

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.brisarex.vod.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(AppCompatActivity::class)
class DeepLinkActivity : Hilt_DeepLinkActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deep_link)
        initData()
    }

    private fun initData(){
        val route = intent?.getStringExtra("open_fragment")
        route?.run {
            val target = ARouter.getInstance().build(this).navigation()
            if (target is Fragment){
                target.arguments = intent.extras
                supportFragmentManager.beginTransaction().replace(R.id.container,target).commitNow()
            }
        }
    }
}
