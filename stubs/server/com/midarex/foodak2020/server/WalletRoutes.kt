/*
 * Server replacement (see FoodakServer): the endpoints of the app's Wallet area.
 */
package com.midarex.foodak2020.server

internal fun Routes.wallet() {
}
