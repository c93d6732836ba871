// Stand-in for Simple Mobile Tools commons (com.simplemobiletools.commons): reading a Cursor's
// columns by name.
package com.simplemobiletools.commons.extensions

import android.database.Cursor

/** The column's text, or "" where the column holds null. */
fun Cursor.getStringValue(key: String): String = getString(getColumnIndexOrThrow(key)) ?: ""

fun Cursor.getLongValue(key: String): Long = getLong(getColumnIndexOrThrow(key))
