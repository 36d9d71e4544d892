// Stand-in for the Places SDK's Places (com.google.android.libraries.places; the served Places 6
// no longer has this API): keeps the API key that the stand-in AutocompleteActivity sends.
package com.google.android.libraries.places.api

import android.content.Context

object Places {
    internal var apiKey: String? = null

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    @JvmStatic
    fun isInitialized() = apiKey != null
}
