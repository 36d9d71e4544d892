/*
 * Lets Room store Joda DateTime values as strings, using the app's API date format extensions in
 * both directions.
 */
package com.midarex.foodak2020.models.base

import androidx.room.TypeConverter
import com.midarex.foodak2020.utils.extensions.toDateFromApi
import com.midarex.foodak2020.utils.extensions.toStringForApi
import org.joda.time.DateTime

class DateTypeConverter {
    @TypeConverter
    fun dateToString(value: DateTime?): String? = value?.toStringForApi()

    @TypeConverter
    fun stringToDate(value: String?): DateTime? {
        // Empty strings map to null as well, so they never reach the date parser.
        return if (value.isNullOrEmpty()) null else value.toDateFromApi()
    }
}
