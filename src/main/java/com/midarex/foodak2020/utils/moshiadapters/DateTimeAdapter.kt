package com.midarex.foodak2020.utils.moshiadapters

import com.midarex.foodak2020.utils.extensions.toDateFromApi
import com.midarex.foodak2020.utils.extensions.toStringForApi
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

import java.text.ParseException

import org.joda.time.DateTime

class DateTimeAdapter {

    /**
     * To convert from Joda DateTime to String
     */
    @ToJson
    @Synchronized
    fun dateToJson(d: DateTime): String {
        // Text form comes from toStringForApi, so it must stay readable by toDateFromApi.
        return d.toStringForApi()
    }

    /**
     * To convert from String to Joda DateTime
     */
    @FromJson
    @Synchronized
    @Throws(ParseException::class)
    fun jsonToDate(s: String): DateTime {
        return s.toDateFromApi()
    }
}
