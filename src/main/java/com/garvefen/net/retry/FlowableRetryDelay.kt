/*
 * Maps each upstream error either to a timer that triggers a retry or to that same error. It uses
 * a RetryConfig chosen for each error and one counter kept by this instance.
 */
package com.garvefen.net.retry

import io.reactivex.Flowable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit
import org.reactivestreams.Publisher

class FlowableRetryDelay(
    val retryConfigProvider: (it: Throwable) -> RetryConfig
) : Function<Flowable<Throwable>, Publisher<*>> {

    private var retryCount: Int = 0

    override fun apply(throwableFlowable: Flowable<Throwable>): Publisher<*> {
        return throwableFlowable.flatMap { error ->
            val config = retryConfigProvider(error)
            // The count rises before the check and is never reset, so with maxRetries 1 the first
            // error may retry and the second fails.
            retryCount++
            if (retryCount <= config.maxRetries) {
                config.condition().flatMapPublisher { retry ->
                    if (retry)
                        Flowable.timer(config.delay.toLong(), TimeUnit.MILLISECONDS)
                    else
                        Flowable.error(error)
                }
            } else {
                Flowable.error(error)
            }

        }
    }
}
