package com.midarex.foodak2020.utils.liveevent

/**
 * A value posted through LiveData that is to be handled once: [contentIfNotHandled] hands the
 * content out the first time it is read and null after that, [peekContent] always.
 */
open class Event<out T>(private val content: T) {

    var hasBeenHandled = false
        private set

    val contentIfNotHandled: T?
        get() = if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }

    fun peekContent(): T = content
}
