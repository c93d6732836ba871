package com.brisarex.vod

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The texts a person sees in a view tree: every shown TextView's text, in layout order. */
fun visibleTexts(view: View?): List<String> = when {
    view == null || !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The texts of the activity's window and of the dialog shown over it, if any. */
fun screenTexts(activity: Activity): List<String> =
    visibleTexts(activity.window.decorView) +
        (ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView.let { visibleTexts(it) })

/** Lets real time pass for work that the app does on its own threads, then runs what they posted. */
fun waitForMainLooper(millis: Long) {
    Thread.sleep(millis)
    ShadowLooper.idleMainLooper()
    ShadowLooper.idleMainLooper(0, TimeUnit.MILLISECONDS)
}

/** The activity the given one started last, built and resumed the way the system would. */
fun <T : Activity> Activity.nextStarted(): T {
    val intent = shadowOf(this).nextStartedActivity ?: error("no activity started")
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<T>
    return org.robolectric.Robolectric.buildActivity(type, intent).setup().get()
}

/**
 * The host's part between tests: one JVM runs many tests, each with a new Application, while the
 * Utils and ARouter singletons keep the first one (on a device the process and the app live and
 * die together). Points them at this test's Application, with its own preferences.
 */
fun freshHost() {
    val app = RuntimeEnvironment.getApplication()
    Utils.init(app)
    Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
        .apply { isAccessible = true }.set(null, app)
}
