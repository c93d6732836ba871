/*
 * Shows the splash layout, waits two seconds on a plain background thread, then back on the UI
 * thread either routes to "/app/main" and finishes or opens a privacy popup, depending on the
 * stored agreePrivacy flag. The popup's first callback stores the flag before routing, so later
 * launches skip the popup; its second callback only finishes the activity.
 */
package com.brisarex.vod.ui.splash

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.garvefen.base.ext.navigation
import com.lxj.xpopup.XPopup
import com.brisarex.vod.R
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.widget.PrivacyPopupView

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initView()
    }

    fun initView() {
        // Wait two seconds, then go to main if privacy was already agreed, else ask for it
        var thread = object : Thread() {
            override fun run() {
                try {
                    // Sleeping here instead of on the UI thread keeps the screen drawing; the
                    // decision is posted back with runOnUiThread because navigation and dialogs
                    // need the main thread.
                    sleep(2000)
                    runOnUiThread {
                        // Left (back) or recreated (rotation) during the wait: that splash is done.
                        if (isFinishing || isDestroyed) return@runOnUiThread
                        if (preferences.agreePrivacy) {
                            navigation("/app/main")
                            this@SplashActivity.finish()
                        } else {
                            showPrivacyDialog()
                        }

                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
        thread.start()
    }

    private fun showPrivacyDialog() {
        // Back press and outside touches cannot close this popup, so it ends only through one of
        // the two listener callbacks.
        val dialog = XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .moveUpToKeyboard(false)
            .asCustom(PrivacyPopupView(this).apply {
                setListener({
                    preferences.agreePrivacy = true
                    navigation("/app/main")
                    this@SplashActivity.finish()
                }, {
                    this@SplashActivity.finish()
                })
            }
            )
        dialog.show()
    }
}
