/*
 * Holds shared top-level state and small helpers: visibility setters, typed activity launching,
 * storage path checks, an end-of-day timestamp and a hex digest of a string.
 */
package com.brisarex.vod.ext

import android.content.Context
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.PathUtils
import com.simplemobiletools.commons.extensions.isPathOnOTG
import com.simplemobiletools.commons.extensions.isPathOnSD
import com.brisarex.vod.data.response.VideoResponse
import com.brisarex.vod.util.Config
import com.brisarex.vod.util.SharedPreferencesUtil
import java.security.MessageDigest
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Date

/**
 * Created on first access, then shared by every caller.
 */
val preferences by lazy { SharedPreferencesUtil() }
var currentVideoList = mutableListOf<VideoResponse>()
// Looked up on each access: storage may be mounted after this file is loaded.
val unZipPath: String get() = PathUtils.getExternalAppDocumentsPath()
val downloadFilePath: String get() = PathUtils.getExternalAppDownloadPath()

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * The reified T names the target activity class; block configures the intent, for example by
 * adding extras, before launch.
 */
inline fun <reified T> startActivity(context: Context, block: Intent.() -> Unit = {}) {
    val intent = Intent(context, T::class.java)
    intent.block()
    context.startActivity(intent)
}

/**
 * Config.newInstance is called on every access of this property.
 */
val Context.config: Config get() = Config.newInstance(applicationContext)

fun Context.isPathOnRoot(path: String) =
    !path.startsWith(config.internalStoragePath) && !isPathOnOTG(path) && !isPathOnSD(path)

/**
 * Gives epoch millis for the last instant of this date's day in the system zone. LocalTime.MAX
 * ends at 23:59:59.999999999, and Date drops everything below a millisecond, giving 23:59:59.999.
 */
fun Date.getEndOfDay(): Long {
    val localDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneId.systemDefault())
    val endOfDay = localDate.with(LocalTime.MAX)
    return Date.from(endOfDay.atZone(ZoneId.systemDefault()).toInstant()).time
}

/**
 * Returns the lowercase hex MD5 of the string's UTF-8 bytes, or an empty string if hashing throws.
 */
fun String.encryption(): String {
    var encryption = ""
    try {
        val md5 = MessageDigest.getInstance("MD5")
        md5.update(this.toByteArray())
        val digested = md5.digest()
        val sb = StringBuffer("")
        for (b in digested) {
            var i = b.toInt()
            // Bytes are signed, so -1 becomes 255 and prints ff; values under 16 get a leading
            // zero, so 10 prints 0a and the result stays 32 characters.
            if (i < 0)
                i += 256
            if (i < 16)
                sb.append("0")
            sb.append(Integer.toHexString(i))
        }
        encryption = sb.toString()
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return encryption
}
