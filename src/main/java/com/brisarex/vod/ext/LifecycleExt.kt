package com.brisarex.vod.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * 使用 fun <T> LifecycleOwner.observe(liveData: LiveData<T>, body: (T) -> Unit) {}
 * 代替
 * fun <T> LifecycleOwner.observe(liveData: LiveData<T>, block: T.() -> Unit) {}
 */
fun <T> LifecycleOwner.observe(liveData: LiveData<T>, observer: (T) -> Unit) {
    // Each call adds one more observer. It stays until the owner is destroyed.
    liveData.observe(this, object : Observer<T> {
        override fun onChanged(t: T) {
            observer(t)
        }
    })
}
