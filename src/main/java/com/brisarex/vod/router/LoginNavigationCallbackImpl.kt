/*
 * Reacts only to interrupted navigation by opening the login route with the blocked route's extras
 * and its path stored under RouterConstants.PATH. Found, lost and arrival events do nothing.
 */
package com.brisarex.vod.router

import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter

class LoginNavigationCallbackImpl : NavigationCallback {
    override fun onFound(postcard: Postcard?) {

    }

    override fun onLost(postcard: Postcard?) {

    }

    override fun onArrival(postcard: Postcard?) {

    }

    override fun onInterrupt(postcard: Postcard?) {
        ARouter.getInstance().build(RouterConstants.Login.LOGIN_ACTIVITY)
            .with(postcard?.extras)
            .withString(RouterConstants.PATH,postcard?.path)
            .navigation()
    }
}
