package com.garvefen.base.ext

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.blankj.utilcode.util.Utils

/**
 * Safe from any thread: off the main thread the toast is posted to the main looper.
 */
fun String.toast() {
    val show = Runnable { Toast.makeText(Utils.getApp(), this, Toast.LENGTH_SHORT).show() }
    if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
}

@JvmName("toastMessage")
fun toast(msg: String) {
    msg.toast()
}

/**
 * A mainland mobile number: 11 digits, "1" then 3-9.
 */
fun String.isPhoneNO() = matches(Regex("^1[3-9]\\d{9}$"))

/**
 * 8 or more letters and digits, with at least one of each.
 */
fun String.validatePhonePwd() = matches(Regex("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,}$"))
