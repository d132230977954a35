/*
 * Converts the board background color enum to and from its JSON string form, with one fixed name
 * per constant. Reading matches the incoming string against the options table and maps the matched
 * index to a constant. Writing maps each constant back to the same spelling, so values round-trip.
 * JSON null reads as Kotlin null, and a null value writes JSON null.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroRequests.BackgroundColor
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

class BackgroundColorAdapter : NamedJsonAdapter<BackgroundColor>("KotshiJsonAdapter(MiroRequests.BackgroundColor)") {

    /**
     * Order matters here: selectString returns a position in this list, and fromJson maps 0 to
     * Yellow, 1 to White and so on up to 11 for Purple. Inserting or reordering a name here needs
     * the same change in that when.
     */
    val options: JsonReader.Options = JsonReader.Options.of("Yellow", "White", "LightOrange", "Olive", "Green", "PastelBlue",
        "Aqua", "Blue", "Orange", "Pink", "Red", "Purple")

    override fun fromJson(reader: JsonReader): BackgroundColor? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        // The match is exact and case-sensitive, so "yellow" fails. On no match selectString
        // returns -1 without consuming the token, which lets the else branch read it with
        // nextString to put it in the error message.
        return when (reader.selectString(options)) {
            0 -> BackgroundColor.Yellow
            1 -> BackgroundColor.White
            2 -> BackgroundColor.LightOrange
            3 -> BackgroundColor.Olive
            4 -> BackgroundColor.Green
            5 -> BackgroundColor.PastelBlue
            6 -> BackgroundColor.Aqua
            7 -> BackgroundColor.Blue
            8 -> BackgroundColor.Orange
            9 -> BackgroundColor.Pink
            10 -> BackgroundColor.Red
            11 -> BackgroundColor.Purple
            else -> throw JsonDataException("Expected one of [Yellow, White, LightOrange, Olive, Green, PastelBlue, Aqua, Blue, Orange, Pink, Red, Purple] but was ${reader.nextString()} at path ${reader.path}")
        }
    }

    override fun toJson(writer : JsonWriter, value : BackgroundColor?) {
        when (value) {
            null -> writer.nullValue()
            BackgroundColor.Yellow -> writer.value("Yellow")
            BackgroundColor.White -> writer.value("White")
            BackgroundColor.LightOrange -> writer.value("LightOrange")
            BackgroundColor.Olive -> writer.value("Olive")
            BackgroundColor.Green -> writer.value("Green")
            BackgroundColor.PastelBlue -> writer.value("PastelBlue")
            BackgroundColor.Aqua -> writer.value("Aqua")
            BackgroundColor.Blue -> writer.value("Blue")
            BackgroundColor.Orange -> writer.value("Orange")
            BackgroundColor.Pink -> writer.value("Pink")
            BackgroundColor.Red -> writer.value("Red")
            BackgroundColor.Purple -> writer.value("Purple")
        }
    }
}
