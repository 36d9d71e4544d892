/*
 * Reads and writes BaseListBody JSON for the one element type given at construction. fromJson
 * records in a bit mask which of the four keys it read. When all four appear, it calls the
 * constructor directly. Otherwise it reflectively calls the Kotlin default-argument constructor,
 * so each missing field gets its declared default. toJson writes the four fields in a fixed order
 * under the same key names that fromJson reads.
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

internal class BaseListBodyJsonAdapter<T : Any>(moshi: Moshi, types: Array<Type>) :
    JsonAdapter<BaseListBody<T?>>() {
  init {
    val size = types.size
    // Exactly one Type is required: the element type for T, used below to build the List<T>
    // adapter.
    require(size == 1) {
      "TypeVariable mismatch: Expecting 1 type for generic type variables [T], but received $size" }
  }

  /**
   * Caches the reflective constructor after its first lookup. It is volatile so other threads see
   * the cached value, and a race only repeats the lookup.
   */
  @Volatile
  private var constructorRef: Constructor<BaseListBody<T?>>? = null

  private val options: JsonReader.Options = JsonReader.Options.of("items", "total_elements", "size",
      "number")

  private val nullableListOfTNullableAnyAdapter: JsonAdapter<List<T?>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      types[0]), emptySet(), "items")

  /**
   * One Int adapter serves total, size and number. A JSON null for any of them throws via
   * Util.unexpectedNull, because those properties are non-null.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java,
      emptySet(), "total")

  public override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("BaseListBody").append(')') }

  public override fun fromJson(reader: JsonReader): BaseListBody<T?> {
    var items: List<T?>? = null
    // These zeros are placeholders. For an absent key, the mask bit stays set and the constructor
    // uses the class default instead.
    var total: Int? = 0
    var size: Int? = 0
    var number: Int? = 0
    // All bits start set. Bits 0 to 3 (items, total, size, number) are cleared as each key is
    // read.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null for items is accepted, because the items property is nullable.
          items = nullableListOfTNullableAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0x0000_0001.inv()
        }
        1 -> {
          total = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("total",
              "total_elements", reader)
          mask0 = mask0 and 0x0000_0002.inv()
        }
        2 -> {
          size = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
          mask0 = mask0 and 0x0000_0004.inv()
        }
        3 -> {
          number = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("number", "number",
              reader)
          mask0 = mask0 and 0x0000_0008.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff0 means bits 0 to 3 are all clear, so every key was read. Example: input with only
    // items and size leaves 0xfffffffa, with bits 1 and 3 still set, which takes the reflective
    // path.
    return if (mask0 == 0xffff_fff0.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      BaseListBody(
          items = items,
          total = total!!,
          size = size!!,
          number = number!!
      )
    } else {
      // The parameter list is the four properties, then the mask Int, then the defaults marker,
      // matching the Kotlin default-argument constructor. Any change to BaseListBody's parameters
      // must be mirrored here.
      val localConstructorRef = this.constructorRef
          ?: (BaseListBody::class.java.getDeclaredConstructor(List::class.java, Int::class.java, Int::class.java, Int::class.java, Int::class.java, Util.DEFAULT_CONSTRUCTOR_MARKER) as Constructor<BaseListBody<T?>>)
              .also { this.constructorRef = it }
      // Passing mask0 makes the constructor replace each argument whose bit is still set with its
      // declared default. The marker argument is null.
      val result = localConstructorRef.newInstance(
          items, // items: List<T?>
          total, // total: Int
          size, // size: Int
          number, // number: Int
          mask0, // mask0
          null // DefaultConstructorMarker
      )
      result
    }
  }

  public override fun toJson(writer: JsonWriter, value_: BaseListBody<T?>?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("items")
    nullableListOfTNullableAnyAdapter.toJson(writer, value_.items)
    writer.name("total_elements")
    intAdapter.toJson(writer, value_.total)
    writer.name("size")
    intAdapter.toJson(writer, value_.size)
    writer.name("number")
    intAdapter.toJson(writer, value_.number)
    writer.endObject()
  }
}
