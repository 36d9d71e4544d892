/*
 * Lets Room store a Cashback in a JSON string column through Gson. A null value stays null in both
 * directions.
 */
package com.midarex.foodak2020.models.cart

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.midarex.foodak2020.models.brand.Cashback
import java.lang.reflect.Type

class CashbackConverter {
    @TypeConverter
    fun objectToJson(value: Cashback?): String? {
        // A new Gson is built on each call, and the TypeToken supplies the declared Cashback type.
        val type: Type = object : TypeToken<Cashback?>() {}.type
        return if (value == null) null else Gson().toJson(value, type)
    }

    @TypeConverter
    fun jsonToObject(json: String?): Cashback? {
        val type: Type = object : TypeToken<Cashback?>() {}.type

        return if (json == null) null else Gson().fromJson(json, type)
    }
}
