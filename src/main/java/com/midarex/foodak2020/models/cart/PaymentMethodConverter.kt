/*
 * Room converter that stores a PaymentMethod by its constant name, such as DEBIT_CARD, not by its
 * Moshi JSON name.
 */
package com.midarex.foodak2020.models.cart

import androidx.room.TypeConverter

class PaymentMethodConverter
{
    @TypeConverter
    fun typeToString(value: PaymentMethod?): String?
    {
        return value?.name
    }

    @TypeConverter
    fun stringToType(value: String?): PaymentMethod?
    {
        if (value == null) return null
        // valueOf throws for unknown names.
        return PaymentMethod.valueOf(value)
    }
}
