/*
 * Plain JUnit with no Robolectric. ObservableRetryDelay and FlowableRetryDelay are plugged into
 * retryWhen. defer blocks count each subscription, which shows how many attempts were made before
 * success or the final error.
 */
package com.brisarex.vod.base

import com.garvefen.net.retry.FlowableRetryDelay
import com.garvefen.net.retry.ObservableRetryDelay
import com.garvefen.net.retry.RetryConfig
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException
import java.util.concurrent.TimeUnit

class RetryDelayTest {
    private val failure = IOException("down")
    /**
     * defer runs its block on every subscribe, so this counts attempts; it is reset between cases.
     */
    private var subscriptions = 0
    /**
     * The condition always answers true, so only the maximum count stops retrying.
     */
    private fun retrying(max: Int, delay: Int) = RetryConfig.simpleInstance(max, delay) { Single.just(true) }

    @Test
    fun observableRetriesAfterTheDelayWhileTheConditionHoldsThenGivesTheError() {
        val failing = Observable.defer { subscriptions++; Observable.error<Int>(failure) }
        val started = System.currentTimeMillis()
        // Max 2 means the first try plus two retries, 3 subscriptions, each retry 100 ms later, so
        // at least 200 ms pass.
        failing.retryWhen(ObservableRetryDelay { retrying(2, 100) }).test().awaitDone(5, TimeUnit.SECONDS).assertError(failure)
        assertEquals(3, subscriptions)
        assertTrue(System.currentTimeMillis() - started >= 200)

        subscriptions = 0
        // With RetryConfig.none the error passes straight through after one subscription.
        failing.retryWhen(ObservableRetryDelay { RetryConfig.none() }).test().awaitDone(5, TimeUnit.SECONDS).assertError(failure)
        assertEquals(1, subscriptions)
    }

    @Test
    fun flowableRetriesUntilItSucceedsOrRunsOutOfRetries() {
        // The first subscription fails and the second emits 7, so one allowed retry is enough.
        val failingOnce = Flowable.defer { if (++subscriptions < 2) Flowable.error<Int>(failure) else Flowable.just(7) }
        failingOnce.retryWhen(FlowableRetryDelay { retrying(1, 10) }).test().awaitDone(5, TimeUnit.SECONDS).assertResult(7)

        subscriptions = 0
        val failing = Flowable.defer { subscriptions++; Flowable.error<Int>(failure) }
        failing.retryWhen(FlowableRetryDelay { retrying(2, 10) }).test().awaitDone(5, TimeUnit.SECONDS).assertError(failure)
        // Two retries again give 3 subscriptions before the error reaches the subscriber.
        assertEquals(3, subscriptions)
    }
}
