/*
 * Server replacement (see FoodakServer): the endpoints of the app's Orders area.
 */
package com.midarex.foodak2020.server

internal fun Routes.orders() {
}
