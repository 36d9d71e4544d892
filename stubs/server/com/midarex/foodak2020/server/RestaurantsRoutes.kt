/*
 * Server replacement (see FoodakServer): the endpoints of the app's Restaurants area.
 */
package com.midarex.foodak2020.server

internal fun Routes.restaurants() {
}
