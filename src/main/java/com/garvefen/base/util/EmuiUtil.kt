/*
 * Reports whether the EMUI version property names EmotionUI, by running getprop in a child process
 * and reading its first output line.
 */
package com.garvefen.base.util

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import timber.log.Timber

object EmuiUtil {

    private const val KEY_VERSION_EMUI = "ro.build.version.emui"

    fun isEmui(): Boolean {
        var reader: BufferedReader? = null
        try {
            val p = Runtime.getRuntime().exec("getprop $KEY_VERSION_EMUI")
            reader = BufferedReader(InputStreamReader(p.inputStream), 1024)
            val product = reader.readLine()
            reader.close()
            // readLine returns null at end of output, and null or empty both yield false instead
            // of reaching startsWith.
            return if (!product.isNullOrEmpty()) {
                product.startsWith("EmotionUI", ignoreCase = true)
            } else {
                false
            }
        } catch (e: IOException) {
            Timber.e("Unable to read prop $KEY_VERSION_EMUI $e")
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Reached only after an IOException, which is logged rather than thrown.
        return false
    }
}
