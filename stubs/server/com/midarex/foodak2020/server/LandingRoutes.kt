/*
 * Server replacement (see FoodakServer): the endpoints of the app's Landing area.
 */
package com.midarex.foodak2020.server

internal fun Routes.landing() {
}
