/*
 * Holds either data with optional HTTP headers, or an exception.
 */
package com.midarex.foodak2020.repository

import okhttp3.Headers

sealed class Result<out T> {
    data class Success<out T>(val data: T, val headers: Headers? = null) : Result<T>()
    /**
     * Nothing as type lets Error fit any Result<T>.
     */
    data class Error(val exception: Exception) : Result<Nothing>()
}
