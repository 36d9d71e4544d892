/*
 * Server replacement (see FoodakServer): the endpoints of the app's Cart area.
 */
package com.midarex.foodak2020.server

internal fun Routes.cart() {
}
