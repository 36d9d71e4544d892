/*
 * Holds the string keys for remote configuration values: distance limit and default location,
 * per-item order maximum, image path URL, latest Android version, and terms and privacy URLs.
 */
package com.midarex.foodak2020.utils

object FirebaseConfigConstants {
    const val LOCATION_DISTANCE_LIMIT = "location_distance_limit"
    const val LOCATION_DEFAULT_LOCATION = "location_default_location"
    const val MAXIMUM_ORDER_NUMBER_PER_ITEM = "maximum_order_number_per_item"
    const val IMAGES_PATH_URL = "images_path_url"
    const val APP_VERSION = "app_update_latest_version_android"
    const val URL_TERMS_AND_CONDITIONS = "url_terms_and_conditions"
    const val URL_PRIVACY_POLICY = "url_privacy_policy"
}
