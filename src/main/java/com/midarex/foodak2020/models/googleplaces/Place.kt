/*
 * Minimal place model that carries only a name, which defaults to null.
 */
package com.midarex.foodak2020.models.googleplaces

data class Place(
    val name: String? = null
)
