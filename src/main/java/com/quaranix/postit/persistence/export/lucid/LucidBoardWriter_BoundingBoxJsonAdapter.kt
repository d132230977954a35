/*
 * Converts BoundingBox to and from a JSON object with keys x, y, w, h and rotation. Reading puts
 * each key into a nullable local and checks the required values only after the object closes. Key
 * order therefore does not matter, and a repeated key keeps its last value.
 */
package com.quaranix.postit.persistence.export.lucid

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class LucidBoardWriter_BoundingBoxJsonAdapter(moshi: Moshi) : JsonAdapter<BoundingBox>() {
  /**
   * This index order must match the when branches in fromJson: selectName gives 0 for "x" through
   * 4 for "rotation", or -1 for any other name.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("x", "y", "w", "h", "rotation")

  /**
   * One Int adapter serves all four required coordinates.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "x")

  private val rotationAdapter: JsonAdapter<Float?>
      = moshi.adapter(Float::class.javaObjectType, emptySet(), "rotation")

  /**
   * Example: {"h":4,"x":1,"extra":true,"w":3,"y":2} yields BoundingBox(1, 2, 3, 4, null), and
   * "extra" is skipped.
   */
  public override fun fromJson(reader: JsonReader): BoundingBox {
    var x: Int? = null
    var y: Int? = null
    var w: Int? = null
    var h: Int? = null
    var rotation: Float? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a coordinate fails at once; an absent key fails later, when
        // the box is built.
        0 -> x = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("x", "x", reader)
        1 -> y = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("y", "y", reader)
        2 -> w = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("w", "w", reader)
        3 -> h = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("h", "h", reader)
        // Rotation may be null or absent, and either way it stays null.
        4 -> rotation = rotationAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return BoundingBox(
        x = x ?: throw Util.missingProperty("x", "x", reader),
        y = y ?: throw Util.missingProperty("y", "y", reader),
        w = w ?: throw Util.missingProperty("w", "w", reader),
        h = h ?: throw Util.missingProperty("h", "h", reader),
        rotation = rotation
    )
  }

  /**
   * Writes all five keys in a fixed order; a null rotation goes to the writer as a null value.
   */
  public override fun toJson(writer: JsonWriter, value: BoundingBox?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("x")
    intAdapter.toJson(writer, value.x)
    writer.name("y")
    intAdapter.toJson(writer, value.y)
    writer.name("w")
    intAdapter.toJson(writer, value.w)
    writer.name("h")
    intAdapter.toJson(writer, value.h)
    writer.name("rotation")
    rotationAdapter.toJson(writer, value.rotation)
    writer.endObject()
  }

  public override fun toString(): String = "GeneratedJsonAdapter(LucidBoardWriter.BoundingBox)"
}
