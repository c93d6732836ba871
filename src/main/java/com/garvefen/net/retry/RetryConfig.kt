/*
 * Holds a retry limit, a delay in milliseconds and a condition built on demand, and only the
 * companion's factories can create instances.
 */
package com.garvefen.net.retry

import io.reactivex.Single

data class RetryConfig private constructor(
    val maxRetries: Int,
    val delay: Int,
    val condition: () -> Single<Boolean>
) {
    companion object Extension {
        fun none(): RetryConfig {
            // The condition always yields false, so the handlers pass the error on without
            // retrying.
            return simpleInstance { Single.just(false) }
        }

        fun simpleInstance(
            maxRetries: Int = 1,
            delay: Int = 1000,
            condition: () -> Single<Boolean>
        ): RetryConfig {
            return RetryConfig(maxRetries, delay, condition)
        }
    }
}
