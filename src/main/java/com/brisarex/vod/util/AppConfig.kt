/*
 * Loads the native "aes" library once, on first use of the class, and exposes its native DeCode
 * call.
 */
package com.brisarex.vod.util

class AppConfig {

    companion object {
        init {
            System.loadLibrary("aes")
        }
    }

    external fun DeCode(key: String): String
}
