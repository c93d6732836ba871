/*
 * Adds RxJava helpers that run work on the io scheduler and deliver it on the Android main thread.
 * Others route a subscription through AutoDispose so it is disposed when the LifecycleOwner
 * reaches ON_DESTROY.
 */
package com.brisarex.vod.ext

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.ObservableSubscribeProxy
import com.uber.autodispose.SingleSubscribeProxy
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

fun <T> Single<T>.async(withDelay:Long = 0L): Single<T> {
    // By default delay runs on the computation scheduler, so even at 0 ms the emission changes
    // threads before observeOn; errors are not delayed.
    return this.subscribeOn(Schedulers.io()).delay(withDelay,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.async(withDelay: Long = 0L): Observable<T> {
    return this.subscribeOn(Schedulers.io()).delay(withDelay,TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
}

fun <T> Single<T>.bindLifeCycle(owner: LifecycleOwner): SingleSubscribeProxy<T> {
    return this.`as`(
        AutoDispose.autoDisposable(
            AndroidLifecycleScopeProvider.from(
                owner,
                Lifecycle.Event.ON_DESTROY
            )
        )
    )
}

fun <T> Observable<T>.bindLifeCycle(owner: LifecycleOwner):ObservableSubscribeProxy<T> {
    return this.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner,Lifecycle.Event.ON_DESTROY)))
}

/**
 * Behaves exactly like the Observable bindLifeCycle above; only the spelling of the name differs.
 */
fun <T> Observable<T>.bindLifecycle(owner: LifecycleOwner):ObservableSubscribeProxy<T> {
    return this.`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(owner,Lifecycle.Event.ON_DESTROY)))
}
