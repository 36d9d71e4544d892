package com.midarex.foodak2020.utils.optionslistadapter

/**
 * One row of OptionsListAdapter. A plain class: the adapter finds its options by identity while
 * isSelected changes.
 */
class Option(
    val id: String?,
    val name: String?,
    var isSelected: Boolean = false
)
