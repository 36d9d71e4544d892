/*
 * Turns an Orders value into a JSON string and back with Moshi, using a Gson TypeToken only to
 * obtain the reflective Type.
 */
package com.midarex.foodak2020.models.order

import com.google.gson.reflect.TypeToken
import com.midarex.foodak2020.repository.network.NetworkLayerFactory

class OrdersConverter {
    fun dataToJson(value: Orders?): String {
        val listType = object : TypeToken<Orders>() {}.type
        // Each call builds a fresh Moshi instance from NetworkLayerFactory, so both directions use
        // whatever adapters that factory registers.
        val moshiAdapter = NetworkLayerFactory.createMoshiInstance().adapter<Orders>(listType)
        return moshiAdapter.toJson(value)
    }

    fun jsonToData(json: String?): Orders? {
        val listType = object : TypeToken<Orders>() {}.type
        val moshiAdapter = NetworkLayerFactory.createMoshiInstance().adapter<Orders>(listType)
        // Null input returns null directly without parsing.
        return json?.let { moshiAdapter.fromJson(it) }
    }
}
