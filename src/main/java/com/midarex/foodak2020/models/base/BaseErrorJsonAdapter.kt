/*
 * Converts BaseError to and from a JSON object with the keys code and details, both read and
 * written through one shared nullable string adapter. fromJson accepts the keys in any order and
 * skips unknown ones. It then builds a default BaseError and overwrites only the fields whose keys
 * appeared.
 */
package com.midarex.foodak2020.models.base

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class BaseErrorJsonAdapter(moshi: Moshi) : JsonAdapter<BaseError>() {
  /**
   * Indexes 0 and 1 here must match the when branches in fromJson, so reordering these names would
   * swap the two fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "details")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "code")

  public override fun toString(): String = buildString(31) {
      append("GeneratedJsonAdapter(").append("BaseError").append(')') }

  public override fun fromJson(reader: JsonReader): BaseError {
    var code: String? = null
    var details: String? = null
    // The IsSet flags tell a key sent as JSON null apart from an absent key, so only absent keys
    // keep what BaseError() assigns.
    var codeIsSet = false
    var detailsIsSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          code = nullableStringAdapter.fromJson(reader)
          codeIsSet = true
        }
        1 -> {
          details = nullableStringAdapter.fromJson(reader)
          detailsIsSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value leaves the reader at the next key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    val result = BaseError()
    result.code = if (codeIsSet) code else result.code
    result.details = if (detailsIsSet) details else result.details
    return result
  }

  public override fun toJson(writer: JsonWriter, value_: BaseError?) {
    if (value_ == null) {
      // A null BaseError is rejected here instead of being written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    nullableStringAdapter.toJson(writer, value_.code)
    writer.name("details")
    nullableStringAdapter.toJson(writer, value_.details)
    writer.endObject()
  }
}
