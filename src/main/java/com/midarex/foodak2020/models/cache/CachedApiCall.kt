/*
 * Records one API exchange as request and response strings; timeStamp defaults to creation time
 * and id to zero.
 */
package com.midarex.foodak2020.models.cache

import org.joda.time.DateTime

class CachedApiCall(
    val id: Long = 0,
    val requestUrl: String,
    val requestBody: String,
    val requestHeaders: String,
    val responseHeaders: String,
    val responseBody: String,
    val timeStamp: DateTime = DateTime.now()
)
