/*
 * Room converter that stores a nullable Voucher as a Gson JSON string, with null passing through
 * unchanged in both directions.
 */
package com.midarex.foodak2020.models.cart

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.midarex.foodak2020.models.voucher.Voucher

class VoucherConverter
{
    @TypeConverter
    fun objectToJson(value: Voucher?): String?
    {
        val type = object : TypeToken<Voucher>() {}.type
        // Null stays SQL NULL rather than becoming the JSON text "null".
        return if (value == null) null else Gson().toJson(value, type)
    }

    @TypeConverter
    fun jsonToObject(json: String?): Voucher?
    {
        val type = object : TypeToken<Voucher>() {}.type
        return if (json == null) null else Gson().fromJson<Voucher>(json, type)
    }
}
