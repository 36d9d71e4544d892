/*
 * Wraps a typed payload with an id and a selection flag, which defaults to unselected, so it can
 * serve as a SelectableItem.
 */
package com.midarex.foodak2020.ui.searchrestaurants

data class SelectedItem<T : Any>(
    val id: String,
    val data: T,
    val isSelected: Boolean = false
) : SelectableItem {

    override fun id(): String {
        return id
    }

    override fun selected(): Boolean {
        return isSelected
    }

    override fun data(): Any {
        return data
    }

}
