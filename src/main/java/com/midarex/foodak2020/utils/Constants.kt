/*
 * Holds the chat SDK's app ID, app key and domain as compile-time string constants.
 */
package com.midarex.foodak2020.utils

object Constants {

    const val FRESHCHAT_APP_ID : String = "YOUR_FRESHCHAT_APP_ID"

    const val FRESHCHAT_APP_KEY : String = "YOUR_FRESHCHAT_APP_KEY"

    const val FRESHCHAT_DOMAIN : String = "msdk.freshchat.com"
}
