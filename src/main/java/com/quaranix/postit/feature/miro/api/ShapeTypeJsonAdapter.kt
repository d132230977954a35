/*
 * Maps each shape Type constant to and from a JSON string. Reading matches the string against a
 * fixed options list and turns the matched position into a constant; writing uses a when over the
 * constants. The options order, the read branches and the write strings must agree, or a value
 * written would read back as a different constant or fail.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroRequests.CreateWidget.Shape.Type
import com.quaranix.postit.feature.miro.api.MiroRequests.CreateWidget.Shape.Type.*
import com.squareup.moshi.JsonDataException
import se.ansman.kotshi.NamedJsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonReader.Options as JsonReaderOptions
import com.squareup.moshi.JsonReader.Token.NULL
import com.squareup.moshi.JsonWriter

internal class ShapeTypeJsonAdapter internal constructor() :
    NamedJsonAdapter<Type>("KotshiJsonAdapter(MiroRequests.CreateWidget.Shape.Type)") {
  /**
   * Positions in this list are the indices returned by selectString below. Adding a constant means
   * adding its string here and a branch in both methods.
   */
  private val options: JsonReaderOptions = JsonReaderOptions.of("rectangle", "circle",
      "triangle", "rounded_rectangle", "rhombus", "callout", "parallelogram", "star", "arrow",
      "arrow_left", "pentagon", "hexagon", "octagon", "trapeze", "predefined_process",
      "arrow_left_right", "cloud", "brace_left", "brace_right", "cross", "barrel")

  public override fun fromJson(reader: JsonReader): Type? {
    // A JSON null is consumed and gives null instead of a constant.
    if (reader.peek() == NULL) {
      reader.nextNull<Any>()
      return null
    }
    // selectString consumes the string only on a match and otherwise returns -1 without consuming
    // it, which lets the error branch read the offending string with nextString. For example,
    // "callout" gives 5, which maps to CALLOUT, while "square" gives -1 and throws
    // JsonDataException naming the value and the path.
    return when (reader.selectString(options)) {
      0 -> RECTANGLE
      1 -> CIRCLE
      2 -> TRIANGLE
      3 -> ROUNDED_RECTANGLE
      4 -> RHOMBUS
      5 -> CALLOUT
      6 -> PARALLELOGRAM
      7 -> STAR
      8 -> ARROW
      9 -> ARROW_LEFT
      10 -> PENTAGON
      11 -> HEXAGON
      12 -> OCTAGON
      13 -> TRAPEZE
      14 -> PREDEFINED_PROCESS
      15 -> ARROW_LEFT_RIGHT
      16 -> CLOUD
      17 -> BRACE_LEFT
      18 -> BRACE_RIGHT
      19 -> CROSS
      20 -> BARREL
      else -> throw JsonDataException("Expected one of [rectangle, circle, triangle, rounded_rectangle, rhombus, callout, parallelogram, star, arrow, arrow_left, pentagon, hexagon, octagon, trapeze, predefined_process, arrow_left_right, cloud, brace_left, brace_right, cross, barrel] but was ${reader.nextString()} at path ${reader.path}")
    }
  }

  public override fun toJson(writer: JsonWriter, value: Type?) {
    if (value == null) {
      writer.nullValue()
      return
    }
    when (value) {
      // Each constant writes exactly the string at its index in options, so RECTANGLE becomes
      // "rectangle" and reads back as index 0.
      RECTANGLE -> writer.value("rectangle")
      CIRCLE -> writer.value("circle")
      TRIANGLE -> writer.value("triangle")
      ROUNDED_RECTANGLE -> writer.value("rounded_rectangle")
      RHOMBUS -> writer.value("rhombus")
      CALLOUT -> writer.value("callout")
      PARALLELOGRAM -> writer.value("parallelogram")
      STAR -> writer.value("star")
      ARROW -> writer.value("arrow")
      ARROW_LEFT -> writer.value("arrow_left")
      PENTAGON -> writer.value("pentagon")
      HEXAGON -> writer.value("hexagon")
      OCTAGON -> writer.value("octagon")
      TRAPEZE -> writer.value("trapeze")
      PREDEFINED_PROCESS -> writer.value("predefined_process")
      ARROW_LEFT_RIGHT -> writer.value("arrow_left_right")
      CLOUD -> writer.value("cloud")
      BRACE_LEFT -> writer.value("brace_left")
      BRACE_RIGHT -> writer.value("brace_right")
      CROSS -> writer.value("cross")
      BARREL -> writer.value("barrel")
    }
  }
}
