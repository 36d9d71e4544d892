/*
 * JSON pair of a jwt and a customer; customer defaults to a guest User().
 */
package com.midarex.foodak2020.models.user

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserBody(val jwt: String? = null,
                    val customer: User? = User())
