/*
 * Reads and writes CallHeaders as a JSON object whose keys are the header names. fromJson fills
 * one local per field, and a bitmask records which keys were seen. If all eleven keys were read,
 * it calls the primary constructor. Otherwise it calls the Kotlin defaults constructor, which it
 * looks up by reflection once and caches. toJson always writes all eleven keys in a fixed order.
 */
package com.midarex.foodak2020.models.base

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class CallHeadersJsonAdapter(moshi: Moshi) : JsonAdapter<CallHeaders>() {
    /**
     * The position of each name in this list is the index that selectName returns. That index
     * picks the matching branch in fromJson, so the order must stay in step with the when cases.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "x-device-uuid",
        "Authorization", "token", "x-device-id", "x-locale", "x-token", "x-version", "x-type",
        "x-lng", "x-lat", "id"
    )
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(),
        "deviceUUID"
    )
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java, emptySet(),"version")
    private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(
        Double::class.javaObjectType, emptySet(), "lng")
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java, emptySet(),
        "id"
    )
    /**
     * The defaults constructor is filled in on first use. The field is volatile so other threads
     * see the stored value. A race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<CallHeaders>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "CallHeaders" + ")"
    }

    override fun fromJson(reader: JsonReader): CallHeaders {
        var deviceUUID: String? = null
        var auth: String? = null
        var token: String? = null
        var deviceId: String? = null
        var locale: String? = null
        var firebaseToken: String? = null
        var version: String? = null
        var type: String? = null
        var lng: Double? = null
        var lat: Double? = null
        // id starts at 0 rather than null, so the !! below never fails when the key is absent. In
        // that case the mask still sends id through the defaults constructor.
        var id: Long? = 0
        // The mask starts with every bit set. Reading field n clears bit n: deviceUUID clears 1,
        // version clears 64, id clears 1024. After parsing, each set bit marks a field that was
        // missing.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key not in options is skipped together with its value, so unknown headers
                    // do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    deviceUUID = nullableStringAdapter.fromJson(reader)
                    mask = mask and (1.inv())
                }
                1 -> {
                    auth = nullableStringAdapter.fromJson(reader)
                    mask = mask and (2.inv())
                }
                2 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask = mask and (4.inv())
                }
                3 -> {
                    deviceId = nullableStringAdapter.fromJson(reader)
                    mask = mask and (8.inv())
                }
                4 -> {
                    locale = nullableStringAdapter.fromJson(reader)
                    mask = mask and (16.inv())
                }
                5 -> {
                    firebaseToken = nullableStringAdapter.fromJson(reader)
                    mask = mask and (32.inv())
                }
                6 -> {
                    version = stringAdapter.fromJson(reader)
                    // version and type are non-null, so an explicit JSON null for them fails
                    // parsing instead of falling back to the default.
                    if (version == null) {
                        throw Util.unexpectedNull("version", "x-version", reader)
                    }
                    mask = mask and (64.inv())
                }
                7 -> {
                    type = stringAdapter.fromJson(reader)
                    if (type == null) {
                        throw Util.unexpectedNull("type", "x-type", reader)
                    }
                    mask = mask and (128.inv())
                }
                8 -> {
                    lng = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and (256.inv())
                }
                9 -> {
                    lat = nullableDoubleAdapter.fromJson(reader)
                    mask = mask and (512.inv())
                }
                10 -> {
                    id = longAdapter.fromJson(reader)
                    if (id == null) {
                        throw Util.unexpectedNull("id", "id", reader)
                    }
                    mask = mask and (1024.inv())
                }
            }
        }
        reader.endObject()
        // All fields present: call the primary constructor, otherwise the defaults constructor
        return if (mask == -2048) {
            CallHeaders(
                deviceUUID,
                auth,
                token,
                deviceId,
                locale,
                firebaseToken,
                version as String,
                type as String,
                lng,
                lat,
                id!!
            )
        } else {
            var constructorRef = this.constructorRef
            if (constructorRef == null) {
                // The parameter types are the eleven fields, then the int mask, then the marker
                // type. id is the primitive long here because the entity's id is a non-null Long.
                constructorRef = CallHeaders::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java, String::class.java,
                    String::class.java, Double::class.javaObjectType, Double::class.javaObjectType,
                    Long::class.javaPrimitiveType, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                this.constructorRef = constructorRef
            }
            // Any parameter whose bit is still set in mask gets the default declared in
            // CallHeaders, so the null passed for a missing version or type is replaced.
            constructorRef!!.newInstance(
                deviceUUID, auth, token, deviceId, locale,
                firebaseToken, version, type, lng, lat, id, mask, null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: CallHeaders?) {
        if (value_ == null) {
            // A null value is rejected outright. Writing a JSON null for the whole object needs
            // the nullSafe wrapper.
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("x-device-uuid")
        nullableStringAdapter.toJson(writer, value_.deviceUUID)
        writer.name("Authorization")
        nullableStringAdapter.toJson(writer, value_.auth)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("x-device-id")
        nullableStringAdapter.toJson(writer, value_.deviceId)
        writer.name("x-locale")
        nullableStringAdapter.toJson(writer, value_.locale)
        writer.name("x-token")
        nullableStringAdapter.toJson(writer, value_.firebaseToken)
        writer.name("x-version")
        stringAdapter.toJson(writer, value_.version)
        writer.name("x-type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("x-lng")
        nullableDoubleAdapter.toJson(writer, value_.lng)
        writer.name("x-lat")
        nullableDoubleAdapter.toJson(writer, value_.lat)
        writer.name("id")
        longAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
