/*
 * Holds one notification entry, whose optional payload carries its details.
 */
package com.midarex.foodak2020.models.notifications

data class Notification(
    val id: Long = 0,
    val message: String? = null,
    val type: String? = null,
    val payload: Payloads? = null
)
