package com.garvefen.base.util

import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils

object EasyPermissionHelper {

    fun requestStorage(onGranted: () -> Unit) {
        requestStorage(onGranted, {})
    }

    /**
     * Runs onGranted at once when storage permission is already held, otherwise after the user
     * grants it; onDenied runs when it is refused. The permissions must be declared in the
     * manifest.
     */
    fun requestStorage(onGranted: () -> Unit, onDenied: () -> Unit) {
        val granted = onGranted
        val denied = onDenied
        PermissionUtils.permission(PermissionConstants.STORAGE)
            .callback(object : PermissionUtils.SimpleCallback {
                override fun onGranted() = granted()

                override fun onDenied() = denied()
            })
            .request()
    }
}
