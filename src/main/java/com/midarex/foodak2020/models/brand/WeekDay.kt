/*
 * Maps weekday JSON codes such as "mon" to days numbered 1 for Monday through 7 for Sunday.
 */
package com.midarex.foodak2020.models.brand

import com.squareup.moshi.Json

enum class WeekDay(val value: Int) {
    @Json(name = "mon")
    MONDAY(1),

    @Json(name = "tue")
    TUESDAY(2),

    @Json(name = "wed")
    WEDNESDAY(3),

    @Json(name = "thu")
    THURSDAY(4),

    @Json(name = "fri")
    FRIDAY(5),

    @Json(name = "sat")
    SATURDAY(6),

    @Json(name = "sun")
    SUNDAY(7);

    companion object {
        /**
         * Linear search over the seven days; any value outside 1..7 throws NoSuchElementException.
         */
        fun fromInt(value: Int) = WeekDay.values().first { it.value == value }
    }
}
