/*
 * Server replacement (see FoodakServer): the endpoints of the app's FoodersHub area.
 */
package com.midarex.foodak2020.server

internal fun Routes.foodersHub() {
}
