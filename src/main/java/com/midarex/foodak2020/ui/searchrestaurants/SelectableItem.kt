/*
 * Lets list entries expose an id, a selection flag and payload.
 */
package com.midarex.foodak2020.ui.searchrestaurants

interface SelectableItem {
    fun id(): String
    fun selected(): Boolean
    fun data(): Any
}
