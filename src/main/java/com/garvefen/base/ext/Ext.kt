/*
 * Collects top-level Kotlin extensions for routing, view measuring, drawables, spanned text, unit
 * conversion, formatting and network checks. Routing goes through the first IRoute implementation
 * that the ServiceLoader-backed `auto` property finds, while findNavigationFragment asks ARouter
 * directly. The span builders join each triple's text, then lay color and size spans over
 * consecutive ranges measured by the `length` extension on Any?. The dp and pt helpers read
 * display metrics from the application held by Utils, but sp reads system metrics. The only shared
 * state is the lazily created scheduled executor.
 */
package com.garvefen.base.ext

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.View.MeasureSpec

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.IntRange
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.launcher.ARouter
import com.garvefen.base.spi.IRoute
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

import java.util.ServiceLoader
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

import kotlin.math.min
import kotlin.reflect.KClass
import kotlin.jvm.java

import org.threeten.bp.LocalDate

/**
 * Does nothing when no IRoute implementation is registered, and a receiver that is not a Context
 * is passed on as null.
 */
fun Any.navigation(route: String, vararg queryParameters: Pair<String, Any?>) {
    IRoute::class.auto
        ?.navigation(this as? Context, route, *queryParameters)
}

/**
 * Returns null without navigating when the fragment has no context.
 */
fun Fragment.navigation(route: String, vararg queryParameters: Pair<String, Any?>) =
    context?.navigation(route, *queryParameters)

const val rectangle = GradientDrawable.RECTANGLE
const val state_checked = android.R.attr.state_checked

/**
 * For example, a default of 200 with an AT_MOST spec of 150 gives 150, while EXACTLY always
 * returns the spec size.
 */
fun measureExt(measureSpec: Int, defaultSize: Int): Int {
    val specMode = MeasureSpec.getMode(measureSpec)
    val specSize = MeasureSpec.getSize(measureSpec)
    return when (specMode) {
        MeasureSpec.EXACTLY -> specSize
        MeasureSpec.AT_MOST -> min(defaultSize, specSize)
        MeasureSpec.UNSPECIFIED -> defaultSize
        else -> defaultSize
    }
}

/**
 * False for a null fragment or one whose dialog has not been created yet.
 */
fun isDialogFragmentShowing(dialog: DialogFragment?): Boolean =
    dialog?.dialog != null && dialog.dialog!!.isShowing

/**
 * For example, "abcdefghijkl" becomes "abcdefghij...", and null or empty input gives "".
 */
fun String?.shortName() = if (null == this || this.isEmpty()) ""
else if (this.length > 10) "${this.substring(0, 10)}..."
else this

/**
 * 根据路径获取对应的 Fragment
 */

fun findNavigationFragment(path: String, bundle: Bundle = Bundle()): Fragment? {
    val fragment = ARouter.getInstance().build(path).with(bundle).navigation()
    // Any result that is not a Fragment gives null.
    if (fragment != null && fragment is Fragment) return fragment
    return null
}

/**
 * The radius is taken in dp and converted through Float.dp, and the color is a resource id
 * resolved with getColor.
 */
fun Context.radiusShape(radius: Number, @ColorRes color: Int): GradientDrawable {
    return GradientDrawable().apply {
        shape = rectangle
        cornerRadius = radius.toFloat().dp
        setColor(getColor(color))
    }
}

fun RequestBuilder<Drawable>.roundedCorners(
    @IntRange(from = 0) roundingRadius: Int,
): RequestBuilder<Drawable> {
    // A radius of zero returns the request unchanged, so no transform is added.
    return if (roundingRadius > 0) this.apply(RequestOptions.bitmapTransform(RoundedCorners(roundingRadius))) else this
}

/**
 * Colors are color ints and sizes are pixels; for example, ("12", red, 30) and ("kg", gray, 14)
 * give "12kg", with red size 30 over 0 to 2 and gray size 14 over 2 to 4.
 */
fun pairColorSize(
    first: Triple<Any, Int, Int>,
    second: Triple<Any, Int, Int>,
) = SpannableString("${first.first}${second.first}").apply {
    val (frontTxt, frontColor, frontSize) = first
    val (backTxt, backColor, backSize) = second
    setColorSpan(frontColor, 0, frontTxt.length)
    setSizeSpan(frontSize, 0, frontTxt.length)
    setColorSpan(backColor, frontTxt.length, frontTxt.length + backTxt.length)
    setSizeSpan(backSize, frontTxt.length, frontTxt.length + backTxt.length)
}

/**
 * Works the same as the two-part version, but the third range starts at the combined length of the
 * first two texts.
 */
fun tripleColorSize(
    first: Triple<Any, Int, Int>,
    second: Triple<Any, Int, Int>,
    third: Triple<Any, Int, Int>,
) = SpannableString("${first.first}${second.first}${third.first}").apply {
    val (frontTxt, frontColor, frontSize) = first
    val (backTxt, backColor, backSize) = second
    val (third_text, third_color, third_size) = third
    setColorSpan(frontColor, 0, frontTxt.length)
    setSizeSpan(frontSize, 0, frontTxt.length)
    setColorSpan(backColor, frontTxt.length, frontTxt.length + backTxt.length)
    setSizeSpan(backSize, frontTxt.length, frontTxt.length + backTxt.length)
    setColorSpan(
        third_color,
        frontTxt.length + backTxt.length,
        frontTxt.length + backTxt.length + third_text.length,
    )
    setSizeSpan(
        third_size,
        frontTxt.length + backTxt.length,
        frontTxt.length + backTxt.length + third_text.length,
    )
}

/**
 * Unlike the top-level version, colors here are resource ids and the second text is a string
 * resource id.
 */
fun Context.pairColorSize(
    first: Triple<Any, Int, Int>,
    second: Triple<Int, Int, Int>,
    mobi: Boolean = true,
): SpannableString {
    val second_text = getString(second.first)
    return SpannableString("${first.first}$second_text").apply {
        val (frontTxt, frontColor, frontSize) = first
        val second_color = second.second
        val second_size = second.third
        setColorSpan(getColor(frontColor), 0, frontTxt.length)
        setSizeSpan(frontSize, 0, frontTxt.length)
        setColorSpan(
            getColor(second_color),
            frontTxt.length,
            frontTxt.length + second_text.length,
        )
        setSizeSpan(
            second_size,
            frontTxt.length,
            frontTxt.length + second_text.length,
        )
    }
}

/**
 * With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start of a range takes the span, but text
 * inserted at its end does not.
 */
fun SpannableString.setSizeSpan(size: Int, start: Int, end: Int) =
    setSpan(AbsoluteSizeSpan(size), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

fun SpannableString.setColorSpan(@ColorInt color: Int, start: Int, end: Int) =
    setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

/**
 * Because this goes through toString, null counts as 4 characters, which matches how the string
 * templates above print it.
 */
val Any?.length: Int
    get() = toString().length

/**
 * Created on first access and shared by all callers, so its tasks run one at a time on a single
 * thread.
 */
val singleThreadScheduledExecutor: ScheduledExecutorService by lazy {
    Executors.newSingleThreadScheduledExecutor()
}

fun Fragment.isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun Boolean.toInt() = if (this) 1 else 0

val getStatusHeight: Int
    get() = BarUtils.getStatusBarHeight()

/**
 * Opens the file named after the package name plus "_preferences" in private mode.
 */
val Context.defaultSharedPreferences: SharedPreferences
    get() =
        getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)

/**
 * Throws through requireContext when the fragment is not attached.
 */
val Fragment.defaultSharedPreferences: SharedPreferences
    get() =
        requireContext().defaultSharedPreferences

/**
 * For example, 2f at density 3.0 gives 6f.
 */
val Float.dp: Float
    get() = Utils.getApp().resources.displayMetrics.density * this

/**
 * Truncates, so 1 at density 1.5 yields 1.
 */
val Int.dp: Int
    get() = this.toFloat().dp.toInt()

/**
 * Reads system display metrics rather than the application resources used by dp and pt.
 */
val Float.sp: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)

val Int.sp: Int
    get() = this.toFloat().sp.toInt()

val Float.pt: Float
    get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, this, Utils.getApp().resources.displayMetrics)

val Int.pt: Int
    get() = this.toFloat().pt.toInt()

/**
 * Creates a new Gson instance on each call.
 */
fun Any.toJson(): String = Gson().toJson(this)

fun LocalDate.ym(): String = String.format("%04d-%02d", year, monthValue)

fun LocalDate.ymd(): String = String.format("%04d-%02d-%02d", year, monthValue, dayOfMonth)

/**
 * 通过 ServiceLoader 获取第一个实现
 */
val <T : Any> KClass<T>.auto: T?
    get() = ServiceLoader.load(java).firstOrNull()

/**
 * Takes seconds, so 3725 gives "01:02:05". Under an hour, 125 gives " 2:05" because %2d pads
 * minutes with a space.
 */
fun Int.hourMinuteSecond(): String {
    val hour = this / 3600
    val minute = this / 60 % 60
    val sec = this % 60
    return if (hour != 0) String.format("%02d", hour) + ":" + String.format(
        "%02d",
        minute,
    ) + ":" + String.format(
        "%02d",
        sec,
    ) else String.format("%2d", minute) + ":" + String.format("%02d", sec)
}

/**
 * String.format uses the default locale, so the decimal separator may be a comma; with 2 digits,
 * 3.14159 gives "3.14".
 */
fun Double.toString(digits: Int): String {
    val format = "%." + digits + "f"
    return String.format(format, this)
}

fun Double.format(digits: Int): String {
    val format = "%." + digits + "f"
    return String.format(format, this)
}

fun Float.format(digits: Int): String {
    val format = "%." + digits + "f"
    return String.format(format, this)
}

/**
 * Null when there is no ConnectivityManager, no active network or no capabilities for it.
 */
fun Context.hasCellularTransport(): Boolean? =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.run {
        // True only when the active network reports a cellular transport, and false for other
        // transports.
        activeNetwork?.let {
            getNetworkCapabilities(it)?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
        }
    }

/**
 * Null when the fragment has no context.
 */
fun Fragment.hasCellularTransport(): Boolean? = context?.hasCellularTransport()
