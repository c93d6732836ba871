/*
 * Turns app links into navigation: handleUrlApp sorts a URI by its prefix, shouldOpenNormal turns
 * a "mobisport" URI into a route path plus a typed Bundle, and navigation opens that path, sending
 * Fragment routes through DeepLinkActivity. handlePushApp feeds a push payload's "router" value
 * into the same path.
 */
package com.brisarex.vod.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ActivityUtils

object DeepLinkUtil {

    fun handleUrlApp(context: Context?, uri: Uri): Boolean {
        var target = uri
        val uriStr = uri.toString()
        // Web URLs return false so the caller opens them itself. A few external app schemes are
        // handed to the system with ACTION_VIEW from the top activity; any failure is ignored and
        // the URI still counts as handled.
        if (uriStr.startsWith("http")) {
            return false
        } else if (uriStr.startsWith("weixin://") || uriStr.startsWith("alipays://") || uriStr.startsWith("tel://")) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uriStr))
                ActivityUtils.getTopActivity().startActivity(intent)
            } catch (_: Exception) {

            }
            return true
        }
        // The profile_edit check is needed because "/user/profile_edit" also contains
        // "/user/profile".
        if (uriStr.contains("/user/profile") && !uriStr.contains("/user/profile_edit")) {          //兼容老版跳到新个人页deeplink
            val str = uriStr.replace("/user/profile", "/home/profile")
            target = Uri.parse(str)
        }
        if (shouldOpenNormal(context, target)) { //在app内部跳转

            return true
        }
        return false
    }

    private fun shouldOpenNormal(context: Context?, uri: Uri): Boolean {
        val url = uri.toString()

        if (url.startsWith("mobisport")) {
            val path = uri.path

            val queryParameterNames = uri.queryParameterNames

            val bundle = Bundle()

            // The type is chosen in this order: "3.5" becomes a Double, "42" an Int because it has
            // no dot, "true" a Boolean, and anything else, such as "1e5" or "9999999999", stays a
            // String.
            queryParameterNames?.forEach { key ->
                val value = uri.getQueryParameter(key)
                value?.let {
                    when {
                        isDouble(value) -> {
                            bundle.putDouble(key, value.toDouble())
                        }
                        isInteger(value) -> {
                            bundle.putInt(key, value.toInt())
                        }
                        isBoolean(value) -> {
                            bundle.putBoolean(key, value.toBoolean())
                        }
                        else -> {
                            bundle.putString(key, value)
                        }
                    }
                }
            }

            navigation(context, path, bundle)

            return true
        }
        return false
    }

    fun navigation(context: Context?, path: String?, bundle: Bundle = Bundle()) {
        val target = ARouter.getInstance()
            .build(path)
            .with(bundle)
            .navigation()
        // For Fragment routes the first navigation call only returns an instance, so the path is
        // stored under "open_fragment" and DeepLinkActivity is opened with the same bundle to host
        // it.
        if (target != null && target is Fragment) {
            bundle.putString("open_fragment", path)
            ARouter.getInstance().build(RouterConstants.DEEP_LINK_ACTIVITY).with(bundle).navigation(context)
        }
    }

    private fun isBoolean(v: String): Boolean {
        return "true" == v || "false" == v
    }


    private fun isInteger(v: String): Boolean {
        return try {
            v.toInt()
            true
        } catch (e: NumberFormatException) {
            false
        }

    }

    /**
     * 能解析为数字且含有小数点时认为是double
     */
    private fun isDouble(v: String): Boolean {
        return try {
            v.toDouble()
            v.contains(".")
        } catch (e: NumberFormatException) {
            false
        }

    }

    fun handlePushApp(context: Context,extra: Map<String,String>){
        if(extra.isNotEmpty() && extra.containsKey("router")){
            val routerStr  =  extra["router"]

            val uri = Uri.parse(routerStr)

            handleUrlApp(context,uri)
        }
    }

}
