/*
 * Suspendable handler that takes a zone lookup exception and discards it.
 */
package com.midarex.foodak2020.repository

class ZoneByLatLngErrorHandler{
    // Failures are ignored.
    suspend operator fun invoke(exception: Exception) {
    }
}
