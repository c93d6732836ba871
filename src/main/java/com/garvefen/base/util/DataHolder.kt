/*
 * Maps string keys to weakly held objects, so getData returns null once the object is collected or
 * was never stored.
 */
package com.garvefen.base.util

import java.lang.ref.WeakReference

object DataHolder {

    const val SHARE_WEB_IMAGE = "share_web_image"

    private val dataList = HashMap<Any, Any>()

    fun setData(key: String, obj: Any) {
        val reference = WeakReference(obj)
        dataList[key] = reference
    }

    fun getData(key: String): Any? {
        return (dataList[key] as WeakReference<*>?)?.get()
    }
}
