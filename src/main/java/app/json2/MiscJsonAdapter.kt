/*
 * A Moshi adapter that serves two value types, chosen by adapterType, with the companion holding
 * one ready instance for each. Locales are read from and written as language tags. Quadrilaterals
 * are read from a flat array of eight numbers taken as four x,y points, and writing them is
 * refused.
 */
package app.json2

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import app.geo.PointF2
import app.geo.Quadrilateral
import app.util.nextStringOrNull
import java.util.Locale

// adapterType 0 handles Locale values, any other value handles Quadrilateral values
class MiscJsonAdapter(
    val adapterType: Int,
) : JsonAdapter<Any>() {
    companion object {
        val LOCALE = MiscJsonAdapter(0)
        val QUADRILATERAL = MiscJsonAdapter(1)
    }

    override fun fromJson(reader: JsonReader): Any? {
        return when (adapterType) {
            // A null from nextStringOrNull gives a null Locale instead of a parse.
            0 -> reader.nextStringOrNull()?.let { languageTag ->
                Locale.forLanguageTag(languageTag)
            }
            else -> {
                // Example: [0,0, 1,0, 1,1, 0,1] gives points (0,0), (1,0), (1,1), (0,1), each
                // narrowed from Double to Float; endArray fails if more values follow.
                reader.beginArray()
                Quadrilateral(
                    PointF2(reader.nextDouble().toFloat(), reader.nextDouble().toFloat()),
                    PointF2(reader.nextDouble().toFloat(), reader.nextDouble().toFloat()),
                    PointF2(reader.nextDouble().toFloat(), reader.nextDouble().toFloat()),
                    PointF2(reader.nextDouble().toFloat(), reader.nextDouble().toFloat())
                ).also { reader.endArray() }
            }
        }
    }

    override fun toJson(writer: JsonWriter, value: Any?) {
        when (adapterType) {
            // A null Locale is written as JSON null.
            0 -> writer.value((value as Locale?)?.toLanguageTag())
            else -> throw UnsupportedOperationException("Quadrilateral not support decode")
        }
    }
}
