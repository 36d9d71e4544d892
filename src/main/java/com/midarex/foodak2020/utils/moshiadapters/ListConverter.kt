/*
 * Room type converter that stores an ArrayList as a Gson JSON string and reads it back.
 */
package com.midarex.foodak2020.utils.moshiadapters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

open class ListConverter<T> {

    @TypeConverter
    fun listToJson(value: ArrayList<T>): String {
        // An empty list is stored as [].
        return Gson().toJson(value)
    }

    @TypeConverter
    fun jsonToList(value: String): ArrayList<T> {
        val listType = object : TypeToken<ArrayList<T>?>() {}.type
        return Gson().fromJson<Any>(value, listType) as ArrayList<T>
    }
}
