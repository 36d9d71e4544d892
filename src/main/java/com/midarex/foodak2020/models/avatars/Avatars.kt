/*
 * Holds one optional integer avatar image value, null by default.
 */
package com.midarex.foodak2020.models.avatars

data class Avatars (
    val avatarImage : Int ? = null
) {
}
