package com.brisarex.vod.util

import android.content.Context
import com.simplemobiletools.commons.helpers.BaseConfig

/**
 * The app's file settings (internalStoragePath, shouldShowHidden), kept by BaseConfig.
 */
class Config(context: Context) : BaseConfig(context) {

    companion object {
        fun newInstance(context: Context) = Config(context)
    }
}
