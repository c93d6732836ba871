/*
 * Turns any request or parsing failure into a single toast message for the user. The failure is
 * matched by type, and HTTP errors are further split by status code.
 */
package com.brisarex.vod.util

import com.garvefen.base.ext.toast
import com.garvefen.net.ApiException
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException
import retrofit2.HttpException

object ExceptionUtil {

    /**
     * 捕获全局异常
     * @param error 异常体
     */
    fun catchException(error: Throwable) {
        when (error) {
            is HttpException -> {
                // Only 500, 404 and 403 get fixed texts. Any other status shows the exception's
                // own message.
                when (error.code()) {
                    500 -> {
                        "服务器发生错误".toast()
                    }
                    404 -> {
                        "请求地址不存在".toast()
                    }
                    403 -> {
                        "请求被服务器拒绝".toast()
                    }
                    else -> {
                        error.message().toast()
                    }
                }
            }
            is UnknownHostException -> {
                "网络异常，请检查网络后重试".toast()
            }
            is SocketTimeoutException -> {
                "请求网络超时".toast()
            }
            is ApiException -> {
                // A null message shows no toast at all.
                error.message?.toast()
            }
            is JsonParseException, is ParseException, is JSONException, is JsonIOException -> {
                "数据解析错误".toast()
            }
            else -> {
                "后台服务器繁忙，请稍后再试".toast()
            }
        }
    }
}
