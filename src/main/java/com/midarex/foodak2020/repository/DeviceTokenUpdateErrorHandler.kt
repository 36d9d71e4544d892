/*
 * Suspendable handler that takes a device token update exception and discards it.
 */
package com.midarex.foodak2020.repository

class DeviceTokenUpdateErrorHandler{
    // Failures are ignored.
    suspend operator fun invoke(exception: Exception) {
    }
}
