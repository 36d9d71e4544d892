/*
 * Reads and writes BaseResponse JSON, with the body typed by the single Type given at
 * construction. fromJson clears one bit of mask0 for each of the six keys it reads, delegating to
 * string, BaseError, list and body adapters. If all six keys appeared, it calls the constructor
 * directly. Otherwise it reflectively calls the default-argument constructor, so each absent field
 * takes its declared null default. toJson writes the six fields in the same order, and the
 * messages property maps to the validation_errors key in both directions.
 */
package com.midarex.foodak2020.models.base

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.lang.reflect.Type

internal class BaseResponseJsonAdapter<T : Any>(moshi: Moshi, types: Array<Type>) :
    JsonAdapter<BaseResponse<T?>>() {
  init {
    val size = types.size
    // Exactly one Type is needed, and it becomes the body adapter's type.
    require(size == 1) {
      "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received $size" }
  }

  /**
   * Caches the reflective constructor after the first partial response. It is volatile for
   * cross-thread visibility, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<BaseResponse<T?>>? = null

  /**
   * The position of each name is the branch index in fromJson and the bit number in mask0: status
   * 0, error 1, message 2, validation_errors 3, body 4, xDeviceId 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("status", "error", "message",
      "validation_errors", "body", "xDeviceId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "status")

  /**
   * Nested error objects are decoded by whatever adapter Moshi resolves for BaseError.
   */
  private val nullableBaseErrorAdapter: JsonAdapter<BaseError?> =
      moshi.adapter(BaseError::class.java, emptySet(), "error")

  private val nullableListOfNullableStringAdapter: JsonAdapter<List<String?>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "messages")

  /**
   * Body decoding depends entirely on the adapter this Moshi instance has for types[0].
   */
  private val nullableTNullableAnyAdapter: JsonAdapter<T?> = moshi.adapter(types[0], emptySet(),
      "body")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("BaseResponse").append(')') }

  public override fun fromJson(reader: JsonReader): BaseResponse<T?> {
    var status: String? = null
    var error: BaseError? = null
    var message: String? = null
    var messages: List<String?>? = null
    var body: T? = null
    var xDeviceId: String? = null
    // Every bit starts set. A read key clears its bit whether its value is JSON null or not, so an
    // explicit null counts as present.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0001.inv()
        }
        1 -> {
          error = nullableBaseErrorAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0002.inv()
        }
        2 -> {
          message = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0004.inv()
        }
        3 -> {
          // The JSON key validation_errors fills the messages property.
          messages = nullableListOfNullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0008.inv()
        }
        4 -> {
          body = nullableTNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0010.inv()
        }
        5 -> {
          xDeviceId = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0020.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffc0 has bits 0 to 5 clear, meaning all six keys were read. Example: a response with
    // only status and body clears bits 0 and 4, leaving 0xffffffee, so error, message, messages
    // and xDeviceId take their defaults.
    return if (mask0 == 0xffff_ffc0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      BaseResponse(
          status = status,
          error = error,
          message = message,
          messages = messages,
          body = body,
          xDeviceId = xDeviceId
      )
    } else {
      // body is declared as Any::class.java because T has no runtime class. The list must track
      // BaseResponse's parameters, followed by the mask and the marker.
      val localConstructorRef = this.constructorRef
          ?: (BaseResponse::class.java.getDeclaredConstructor(String::class.java, BaseError::class.java, String::class.java, List::class.java, Any::class.java, String::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER) as Constructor<BaseResponse<T?>>)
              .also { this.constructorRef = it }
      // Each argument whose mask bit is still set is replaced by its default, which is null for
      // every field of BaseResponse.
      val result = localConstructorRef.newInstance(
          status, // status: String?
          error, // error: BaseError?
          message, // message: String?
          messages, // messages: List<String?>?
          body, // body: T?
          xDeviceId, // xDeviceId: String?
          mask0, // mask0
          null // DefaultConstructorMarker
      )
      result
    }
  }

  public override fun toJson(writer: JsonWriter, value_: BaseResponse<T?>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("error")
    nullableBaseErrorAdapter.toJson(writer, value_.error)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    // messages is written back under validation_errors, so a decoded response encodes with the
    // same key name.
    writer.name("validation_errors")
    nullableListOfNullableStringAdapter.toJson(writer, value_.messages)
    writer.name("body")
    nullableTNullableAnyAdapter.toJson(writer, value_.body)
    writer.name("xDeviceId")
    nullableStringAdapter.toJson(writer, value_.xDeviceId)
    writer.endObject()
  }
}
