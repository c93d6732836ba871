package com.brisarex.vod.ui.order

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.arialyy.aria.core.Aria
import com.brisarex.vod.Backend
import com.brisarex.vod.ext.downloadFilePath
import com.brisarex.vod.ext.preferences
import com.brisarex.vod.ext.unZipPath
import com.brisarex.vod.waitForMainLooper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import com.brisarex.vod.freshHost
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * The device the order screens run on: storage mounted and granted as on a phone, the backend
 * stand-in, logged out, and no Aria tasks or unzipped videos left by an earlier test.
 */
fun orderDevice() {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET
    )
    Backend.server
    freshHost()
    preferences.accessToken = ""
    Aria.download(app).removeAllTask(true)
    assertTrue(waitFor { Aria.download(app).totalTaskList.isNullOrEmpty() })
    assertTrue(unZipPath.isNotEmpty())
    // Free space where the zips are saved (Aria checks it; Robolectric reports none by default).
    ShadowStatFs.registerStats(File(downloadFilePath + "x").parentFile!!, 100000, 100000, 100000)
    File(unZipPath).listFiles()?.forEach { it.deleteRecursively() }
}

/** Runs the main looper until [done] holds, for at most [millis] of real time. */
fun waitFor(millis: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + millis
    while (!done() && System.currentTimeMillis() < end) waitForMainLooper(50)
    return done()
}

/** POSTs [json] to the backend stand-in and returns its reply. */
fun backend(path: String, json: String): String {
    val c = URL(System.getProperty("vod.baseUrl") + path).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.doOutput = true
    c.outputStream.use { it.write(json.toByteArray()) }
    return c.inputStream.use { String(it.readBytes()) }
}

/** A verification code the backend sent to [phone]. */
fun codeFor(phone: String): String {
    backend("hls/applyVerCode", """{"Phone":"$phone"}""")
    return Backend.codeFor(phone)
}

/** Lays the activity's window out on a tall screen, so that every list row exists. */
fun laidOut(activity: Activity) {
    val decor = activity.window.decorView
    decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    decor.layout(0, 0, 1080, 4000)
}

fun RecyclerView.row(position: Int): View = layoutManager!!.findViewByPosition(position)!!

/** Taps a row (or the view [id] in it) as laid out on screen, then lays the list out again. */
fun RecyclerView.tap(position: Int, id: Int = View.NO_ID) {
    laidOut(context as Activity)
    row(position).let { if (id == View.NO_ID) it else it.findViewById(id) }.performClick()
    laidOut(context as Activity)
}

/** The activity started last from anywhere in the app (ARouter starts from the application). */
fun startedActivity(): String? {
    waitFor(2000) { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
    return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
}
