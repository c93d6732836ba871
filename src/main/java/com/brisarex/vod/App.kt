/*
 * Application class that publishes itself as a process-wide singleton and starts the routing,
 * casting and crash-report libraries once, at process start. onCreate assigns instance before any
 * other setup, so App.instance can be read from then on.
 */
package com.brisarex.vod

import android.app.Application
import com.alibaba.android.arouter.launcher.ARouter
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.tencent.bugly.Bugly
import dagger.hilt.android.HiltAndroidApp
import io.reactivex.plugins.RxJavaPlugins
import kotlin.properties.Delegates
import timber.log.Timber

@HiltAndroidApp(Application::class)
class App : Hilt_App() {

    companion object {
        /**
         * Delegates.notNull makes any read before onCreate assigns this throw
         * IllegalStateException.
         */
        var instance: App by Delegates.notNull()

        // 乐播appId
        const val LE_LINK_APP_ID = "YOUR_LELINK_APP_ID"

        // 乐播appSecret
        const val LE_LINK_APP_SECRET = "YOUR_LELINK_APP_SECRET"
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ARouter.init(this)
        initStetho()
        // Installs an empty global handler, so errors RxJava routes to it are discarded instead of
        // reaching the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler { }
        initLelink()
        initBugly()
    }


    /**
     * 初始化乐播投屏
     */
    private fun initLelink() {
        LelinkSourceSDK.getInstance().bindSdk(applicationContext,
            LE_LINK_APP_ID, LE_LINK_APP_SECRET, {
                // The callback gets a Boolean success flag, and both outcomes are logged at error
                // level.
                if (it) Timber.e("乐播sdk初始化完成。") else Timber.e("乐播sdk初始化失败。")
            })
    }


    private fun initBugly() {
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", false)
    }


    private fun initStetho() {
    }

}
