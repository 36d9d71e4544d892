package com.midarex.foodak2020.utils.moshiadapters

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.text.ParseException

class IntToBooleanAdapter {

    /**
     * To convert from Boolean to Int
     */
    @ToJson
    @Synchronized
    fun booleanToJson(isTrue: Boolean): Int {
        // Written as 1 for true and 0 for false.
        return if (isTrue) 1 else 0
    }

    /**
     * To convert from Int to Boolean
     */
    @FromJson
    @Synchronized
    @Throws(ParseException::class)
    fun jsonToBoolean(s: Int): Boolean {
        // Only 1 is true; 0, 2 or -1 all give false.
        return s == 1
    }
}
