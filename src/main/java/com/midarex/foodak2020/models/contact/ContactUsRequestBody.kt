package com.midarex.foodak2020.models.contact

import com.squareup.moshi.Json

/**
 * Every field may be null; only phoneNumber gets a snake_case JSON name.
 */
data class ContactUsRequestBody(

    @Json(name = "phone_number")
    val phoneNumber: String? = null,

    /**
     * @property subject Subject of the Contact Us form
     */
    val subject: String? = null,

    /**
     * @property body Body of the Contact Us form
     */
    val body: String? = null

)
