/*
 * Gates ARouter navigation on login. With a non-empty stored access token every route continues;
 * without one, only the suggestion and password-set routes are interrupted, and all others pass.
 */
package com.brisarex.vod.router

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.brisarex.vod.ext.preferences

class LoginInterceptorImpl : IInterceptor {

    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        val routePath = postcard?.path
        if (!preferences.accessToken.isNullOrEmpty()) {
            callback?.onContinue(postcard)
        } else {
            when (routePath) {
                // An interrupt reaches the caller's NavigationCallback, such as
                // LoginNavigationCallbackImpl, which redirects to login.
                RouterConstants.Setting.SUGGEST_ACTIVITY, RouterConstants.Login.PASSWORD_SET_ACTIVITY -> {
                    callback?.onInterrupt(null)
                }
                else -> {
                    callback?.onContinue(postcard)
                }
            }
        }
    }

    override fun init(context: Context?) {

    }
}
