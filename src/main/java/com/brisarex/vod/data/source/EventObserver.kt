/*
 * Passes an Event's content to the callback only when getContentIfNotHandled returns non-null; a
 * null event is ignored.
 */
package com.brisarex.vod.data.source

import androidx.lifecycle.Observer

class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.getContentIfNotHandled()?.let {
            onEventUnhandledContent(it)
        }
    }
}
