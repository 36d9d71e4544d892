/*
 * Room type converter that stores an OrderItem list as a single JSON string column, using Gson in
 * both directions.
 */
package com.midarex.foodak2020.models.cart

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class OrderItemConverter
{
    @TypeConverter
    fun listToJson(value: ArrayList<OrderItem>): String
    {
        val type = object : TypeToken<ArrayList<OrderItem?>?>() {}.type
        return Gson().toJson(value, type)
    }

    @TypeConverter
    fun jsonToList(json: String): ArrayList<OrderItem>
    {
        val type = object : TypeToken<ArrayList<OrderItem?>?>() {}.type
        // The TypeToken keeps the element type, so Gson rebuilds OrderItem objects rather than
        // generic maps.
        return Gson().fromJson(json, type)
    }
}
