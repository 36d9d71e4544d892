package com.midarex.foodak2020.utils.liveevent

import androidx.lifecycle.Observer

/**
 * An [Observer] for [Event]s, simplifying the pattern of checking if a value has
 * already been handled.
 *
 * [onEventUnhandledContent] is *only* called if the content has not been handled.
 */
class EventObserver<T>(private val onEventUnhandledContent: (T) -> Unit) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        // Null events and null content are skipped, so the callback never gets null from here.
        event?.contentIfNotHandled?.let { value ->
            onEventUnhandledContent(value)
        }
    }
}
