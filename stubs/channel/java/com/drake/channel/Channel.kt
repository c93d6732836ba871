// Stand-in for the Channel library (com.drake.channel): an in-process event bus on coroutine
// channels. sendEvent hands an event to every subscription open at that moment; receiveEvent and
// ChannelScope tie receivers to a lifecycle.
package com.drake.channel

import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import java.util.concurrent.CopyOnWriteArrayList

/** An event as it travels on the bus, with the tag it was sent with. */
class ChannelEvent<T>(val event: T, val tag: String?)

class ChannelBus {
    private val subscriptions = CopyOnWriteArrayList<Channel<ChannelEvent<Any>>>()

    /**
     * A new subscription that receives every event sent from now on, until it is cancelled. Each
     * holds at most 64 unread events (the oldest are dropped), so a subscription whose receiver
     * stopped without cancelling it never holds up senders.
     */
    fun openSubscription(): ReceiveChannel<ChannelEvent<Any>> {
        val subscription = Channel<ChannelEvent<Any>>(64, BufferOverflow.DROP_OLDEST)
        subscriptions.add(subscription)
        return subscription
    }

    internal fun send(event: ChannelEvent<Any>) {
        for (subscription in subscriptions) {
            if (subscription.trySend(event).isClosed) subscriptions.remove(subscription)
        }
    }
}

val _channel = ChannelBus()

fun sendEvent(event: Any, tag: String? = null) {
    _channel.send(ChannelEvent(event, tag))
}

/** Runs [block] on the main thread for each event of type [T] until the owner is destroyed. */
inline fun <reified T> LifecycleOwner.receiveEvent(noinline block: suspend CoroutineScope.(event: T) -> Unit): Job =
    ChannelScope(this).launch {
        _channel.openSubscription().consumeEach {
            val event = it.event
            if (event is T) block(event as T)
        }
    }
