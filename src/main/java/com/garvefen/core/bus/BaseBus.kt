/*
 * Delivers events of type E to subscribers whose lifetime follows a LifecycleOwner. Every send
 * pushes into one shared buffered broadcast channel. Each receive call opens its own subscription
 * to that channel and launches a coroutine that loops over it. It records the subscription and job
 * under the owner, and registers the bus as that owner's lifecycle observer. On the owner's
 * destroy, remove cancels everything recorded for it.
 */
package com.garvefen.core.bus

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

/**
 * Event bus whose subscriptions are bound to a [LifecycleOwner] and cancelled when it is destroyed.
 */
abstract class BaseBus<E : Any> : LifecycleObserver {
    private val channel = BroadcastChannel<E>(Channel.BUFFERED)
    /**
     * Keyed by owner: each receive adds its pair to the owner's list, and all of them are cancelled
     * on destroy.
     */
    private val map = ConcurrentHashMap<LifecycleOwner, MutableList<Pair<ReceiveChannel<E>, Job>>>()

    /**
     * The caller returns at once; the launched job waits if the channel cannot yet take the event.
     */
    fun send(e: E): Job = GlobalScope.launch {
        channel.send(e)
    }

    fun receive(
        lifecycleOwner: LifecycleOwner,
        context: CoroutineContext = Dispatchers.Main,
        block: suspend CoroutineScope.(E) -> Unit
    ) {
        // LifecycleRegistry ignores an observer that is already added, so repeated receives for
        // one owner still yield a single remove on destroy.
        lifecycleOwner.lifecycle.addObserver(this)
        // A fresh subscription sees only events sent after it opens.
        val channel = channel.openSubscription()
        val job = GlobalScope.launch(context) {
            for (e in channel) {
                block(e)
            }
        }
        map.getOrPut(lifecycleOwner) { mutableListOf() }.add(channel to job)
    }

    /**
     * Converts the KClass to its Java class and uses the Class-based filter below.
     */
    fun <T : Any> receive(
        lifecycleOwner: LifecycleOwner,
        clazz: KClass<T>,
        context: CoroutineContext = Dispatchers.Main,
        block: suspend CoroutineScope.(T) -> Unit
    ) = receive(lifecycleOwner, clazz.java, context, block)

    fun <T> receive(
        lifecycleOwner: LifecycleOwner,
        clazz: Class<T>,
        context: CoroutineContext = Dispatchers.Main,
        block: suspend CoroutineScope.(T) -> Unit
    ) {
        lifecycleOwner.lifecycle.addObserver(this)
        val channel = channel.openSubscription()
        // Only events of the requested type are delivered to the block
        @Suppress("UNCHECKED_CAST")
        val job = GlobalScope.launch(context) {
            for (e in channel) {
                // Events of other types are skipped. For example, with E as Any and clazz as
                // String, an Int event never reaches block.
                if (clazz.isInstance(e)) block(e as T)
            }
        }
        map.getOrPut(lifecycleOwner) { mutableListOf() }.add(channel to job)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun remove(lifecycleOwner: LifecycleOwner) {
        // Cancelling each subscription ends its for loop before its job is also cancelled.
        map[lifecycleOwner]?.forEach { it.first.cancel() }
        map[lifecycleOwner]?.forEach { it.second.cancel() }
        map.remove(lifecycleOwner)
    }
}
