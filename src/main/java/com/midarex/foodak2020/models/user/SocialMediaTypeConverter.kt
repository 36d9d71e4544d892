/*
 * Lets Room store a SocialMediaType as its enum name; reading upper-cases the text first, and null
 * stays null.
 */
package com.midarex.foodak2020.models.user

import androidx.room.TypeConverter
import java.util.Locale

class SocialMediaTypeConverter {

    @TypeConverter
    fun typeToString(value: SocialMediaType?) = value?.name

    @TypeConverter
    fun stringToType(value: String?) = value?.let { SocialMediaType.valueOf(value.toUpperCase(Locale.getDefault())) }
}
