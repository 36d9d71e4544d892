/*
 * Room converter that stores a CartOrderType as its enum constant name and reads it back.
 */
package com.midarex.foodak2020.models.cart

import androidx.room.TypeConverter

class OrderTypeConverter
{
    @TypeConverter
    fun typeToString(value: CartOrderType?): String?
    {
        return value?.name
    }

    @TypeConverter
    fun stringToType(value: String?): CartOrderType?
    {
        if (value == null) return null
        // valueOf throws for a name that no constant has.
        return CartOrderType.valueOf(value)
    }
}
