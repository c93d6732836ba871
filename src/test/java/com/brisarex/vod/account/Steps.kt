package com.brisarex.vod.account

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brisarex.vod.Backend
import com.brisarex.vod.R
import com.brisarex.vod.freshHost
import com.brisarex.vod.waitForMainLooper
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** What a person does and sees on the account screens. */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

/** Clicks the view, then lets the backend answer and a navigation it starts arrive. */
fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    settle()
}

fun settle() {
    waitForMainLooper(400)
    waitForMainLooper(400)
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

/** The route and url extra of the activity started last, from any context. */
fun started(): Pair<String, String?> {
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    return intent.component!!.className.substringAfterLast('.') to intent.getStringExtra("url")
}

fun base(): String = System.getProperty("vod.baseUrl")

/** The code login of the login screen: phone, send code, privacy tick, the code from the server's log, confirm. */
fun Activity.codeLogin(phone: String) {
    type(R.id.etPhone, phone)
    click(R.id.tvSendCode)
    click(R.id.dotLayout)
    type(R.id.etCode, Backend.codeFor(phone))
    click(R.id.tvConfirm)
}

/** This test's Application as the host's one, the backend stand-in, and storage granted. */
fun deviceWithBackend() {
    freshHost()
    Backend.server
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
}
