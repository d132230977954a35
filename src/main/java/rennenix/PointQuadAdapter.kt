/*
 * Converts points to and from two-number JSON arrays [x, y], and quadrilaterals to and from arrays
 * of four such points. JSON null maps to null in both directions. One class covers both shapes by
 * switching on kind. The companion holds the shared point reader and one ready instance per kind.
 */
package rennenix

import app.geo.PointF2
import app.geo.Quadrilateral
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter

/**
 * A kind of 0 handles PointF2, and every other value handles Quadrilateral.
 */
class PointQuadAdapter(private val kind : Int) : JsonAdapter<Any?>() {
    override fun fromJson(reader: JsonReader): Any? = when (kind) {
        0 -> readPoint(reader)
        else ->
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.nextNull<Unit>()
                null
            } else {
                reader.beginArray()
                // Corners are read in array order. A null corner throws IllegalArgumentException,
                // and a fifth element makes endArray fail.
                val first = requireNotNull(readPoint(reader))
                val second = requireNotNull(readPoint(reader))
                val third = requireNotNull(readPoint(reader))
                val fourth = requireNotNull(readPoint(reader))
                reader.endArray()
                Quadrilateral(first, second, third, fourth)
            }
    }

    override fun toJson(writer: JsonWriter, value: Any?) {
        when (kind) {
            0 ->
                (value as PointF2?).let { point ->
                    if (point == null) {
                        writer.nullValue()
                    } else {
                        writer.beginArray().value(point.x).value(point.y).endArray()
                    }
                }
            else ->
                (value as Quadrilateral?).let { quad ->
                    if (quad == null) {
                        writer.nullValue()
                    } else {
                        writer.beginArray()
                        for (i in 0 until 4) {
                            val point = quad[i]
                            // quad[i] can return null, and such a corner is written as JSON null.
                            if (point == null)
                                writer.nullValue()
                            else
                                writer.beginArray().value(point.x).value(point.y).endArray()
                        }
                        writer.endArray()
                    }
                }
        }
    }

    companion object {
        // A point is stored as a two-element array [x, y].
        fun readPoint(reader: JsonReader): PointF2? =
            if (reader.peek() == JsonReader.Token.NULL) {
                reader.nextNull<Unit>()
                null
            } else {
                reader.beginArray()
                // Coordinates are parsed as doubles and narrowed to Float, so 0.1 becomes 0.1f. A
                // third number in the array makes endArray fail.
                val x = reader.nextDouble().toFloat()
                val y = reader.nextDouble().toFloat()
                reader.endArray()
                PointF2(x, y)
            }

        val pointAdapter = PointQuadAdapter(kind = 0)

        val quadAdapter = PointQuadAdapter(kind = 1)
    }
}
