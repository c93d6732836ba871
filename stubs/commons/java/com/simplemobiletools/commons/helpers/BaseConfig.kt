// Stand-in for Simple Mobile Tools commons (com.simplemobiletools.commons): the base of an app's
// settings, kept in SharedPreferences.
package com.simplemobiletools.commons.helpers

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment

open class BaseConfig(context: Context) {
    protected val prefs: SharedPreferences = context.getSharedPreferences("Prefs", Context.MODE_PRIVATE)

    /** The root of internal storage; the primary external storage directory unless set. */
    var internalStoragePath: String
        get() = prefs.getString(INTERNAL_STORAGE_PATH, null)
            ?: Environment.getExternalStorageDirectory().absolutePath.trimEnd('/')
        set(value) = prefs.edit().putString(INTERNAL_STORAGE_PATH, value).apply()

    /** Whether files whose names start with a dot are listed; off unless set. */
    var shouldShowHidden: Boolean
        get() = prefs.getBoolean(SHOW_HIDDEN, false)
        set(value) = prefs.edit().putBoolean(SHOW_HIDDEN, value).apply()

    private companion object {
        const val INTERNAL_STORAGE_PATH = "internal_storage_path"
        const val SHOW_HIDDEN = "show_hidden"
    }
}
