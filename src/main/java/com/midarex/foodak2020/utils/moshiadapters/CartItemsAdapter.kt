/*
 * Lets Moshi convert between the local OrderItem list and the backend OrderItemBackend list. One
 * list is written to JSON with Gson and that JSON is read back as the other type, so fields carry
 * over by their JSON names.
 */
package com.midarex.foodak2020.utils.moshiadapters

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.midarex.foodak2020.models.cart.OrderItem
import com.midarex.foodak2020.models.cart.OrderItemBackend
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class CartItemsAdapter {

    @ToJson
    fun listToList(list: ArrayList<OrderItem>): List<OrderItemBackend> {
        // Gson builds
        val typeLocal = object : TypeToken<ArrayList<OrderItem>>() {}.type
        val typeBackend = object : TypeToken<List<OrderItemBackend>>() {}.type
        // Only fields marked with Expose are written and read, so any other field is left out of
        // the copy.
        val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
        // Serializer
        return gson.fromJson(gson.toJson(list, typeLocal), typeBackend)
    }

    /**
     * Does the same round trip in the other direction.
     */
    @FromJson
    fun listToList(list: List<OrderItemBackend>): ArrayList<OrderItem> {
        // Gson builds
        val typeLocal = object : TypeToken<ArrayList<OrderItem>>() {}.type
        val typeBackend = object : TypeToken<List<OrderItemBackend>>() {}.type
        val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create()
        // Deserializer
        return gson.fromJson(gson.toJson(list, typeBackend), typeLocal)
    }
}
