// Stand-in for Simple Mobile Tools commons (com.simplemobiletools.commons): Context extensions for
// content queries and for telling where a file path lives (internal storage, SD card, USB OTG).
package com.simplemobiletools.commons.extensions

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.storage.StorageManager
import android.widget.Toast
import java.io.File

/** Queries [uri] and calls [callback] once per row; a failure is shown as a toast when [showErrors]. */
fun Context.queryCursor(
    uri: Uri,
    projection: Array<String>,
    selection: String? = null,
    selectionArgs: Array<String>? = null,
    sortOrder: String? = null,
    showErrors: Boolean = false,
    callback: (cursor: Cursor) -> Unit
) {
    try {
        contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)?.use { cursor ->
            while (cursor.moveToNext()) {
                callback(cursor)
            }
        }
    } catch (e: Exception) {
        if (showErrors) {
            // Callers may query off the main thread, and a toast needs a looper.
            Handler(Looper.getMainLooper()).post {
                Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show()
            }
        }
    }
}

fun Context.doesFilePathExist(path: String): Boolean = File(path).exists()

/** True for a path on an SD card: a removable volume the app has a files dir on. */
fun Context.isPathOnSD(path: String): Boolean = sdCardRoots().any { path.isOnRoot(it) }

/**
 * True for a path on a USB OTG drive: a removable volume that is not an SD card. Volume roots are
 * only public from Android 11, so earlier versions find none.
 */
fun Context.isPathOnOTG(path: String): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
    val storageManager = getSystemService(StorageManager::class.java) ?: return false
    val sdCardRoots = sdCardRoots()
    return storageManager.storageVolumes
        .filter { it.isRemovable }
        .mapNotNull { it.directory?.absolutePath }
        .filter { it !in sdCardRoots }
        .any { path.isOnRoot(it) }
}

// Every entry of getExternalFilesDirs after the first (primary) one sits on a secondary volume,
// as <root>/Android/data/<package>/files.
private fun Context.sdCardRoots(): List<String> =
    getExternalFilesDirs(null).drop(1).filterNotNull().map { it.absolutePath.substringBefore("/Android/data/") }

private fun String.isOnRoot(root: String) = this == root || startsWith("$root/")
