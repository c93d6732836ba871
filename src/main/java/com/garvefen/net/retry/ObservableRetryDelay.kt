/*
 * Observable counterpart of the Flowable handler, which turns each error into either a timer that
 * triggers a retry or that same error, using a RetryConfig chosen for it.
 */
package com.garvefen.net.retry

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class ObservableRetryDelay(val retryConfigProvider: (it: Throwable) -> RetryConfig) :
    Function<Observable<Throwable>, ObservableSource<*>> {
    private var retryCount: Int = 0
    override fun apply(throwableObs: Observable<Throwable>): ObservableSource<*> {

        return throwableObs.flatMap { error ->
            val config = retryConfigProvider(error)
            // Every error shares this count and it is never reset, so with maxRetries 2 the first
            // two errors may retry and the third fails.
            retryCount++
            if (retryCount <= config.maxRetries) {
                config.condition().flatMapObservable { retry ->
                    if (retry)
                        Observable.timer(config.delay.toLong(), TimeUnit.MILLISECONDS)
                    else
                        Observable.error(error)
                }
            } else {
                Observable.error(error)
            }

        }

    }
}
