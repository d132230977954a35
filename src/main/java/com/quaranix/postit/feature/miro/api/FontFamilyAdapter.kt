/*
 * Converts the font family enum to and from the exact JSON font names. Many of these names contain
 * spaces while the constants do not, such as "Abril Fatface" for AbrilFatface. fromJson resolves
 * the string through the options table to an index and then to a constant. toJson writes the same
 * literal for each constant, so a value written here reads back as the same constant. Null passes
 * through unchanged in both directions.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import com.quaranix.postit.feature.miro.api.MiroRequests.FontFamily
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

class FontFamilyAdapter : NamedJsonAdapter<FontFamily>("KotshiJsonAdapter(MiroRequests.FontFamily)") {

    /**
     * Positions in this list are the indices tested in fromJson, with 0 for Arial and 26 for
     * IBMPlexMono, 27 names in all. A name added or moved here must also be added or moved in the
     * when below, and in toJson with the identical spelling.
     */
    val options: JsonReader.Options = JsonReader.Options.of("Arial", "Abril Fatface", "Bangers", "EB Garamond",
        "Georgia", "Graduate", "Gravitas One", "Fredoka One", "Nixie One", "OpenSans", "Permanent Marker", "PT Sans",
        "PT Sans Narrow", "PT Serif", "Rammetto One", "Roboto", "Roboto Condensed", "Roboto Slab", "Caveat", "Times New Roman",
        "Titan One", "Lemon Tuesday", "Roboto Mono", "Noto Sans", "IBM Plex Sans", "IBM Plex Serif", "IBM Plex Mono")

    override fun fromJson(reader: JsonReader): FontFamily? {
        // A JSON null is consumed and returned as Kotlin null instead of going through the name
        // match below.
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }

        // Matching is exact and case-sensitive, spaces included. "Open Sans" with a space matches
        // nothing, because the table spells that one "OpenSans", and "roboto" does not match
        // "Roboto". On no match selectString returns -1 without consuming the token, so the else
        // branch can still read it with nextString for the error message.
        return when (reader.selectString(options)) {
            0 -> FontFamily.Arial
            1 -> FontFamily.AbrilFatface
            2 -> FontFamily.Bangers
            3 -> FontFamily.EBGaramond
            4 -> FontFamily.Georgia
            5 -> FontFamily.Graduate
            6 -> FontFamily.GravitasOne
            7 -> FontFamily.FredokaOne
            8 -> FontFamily.NixieOne
            9 -> FontFamily.OpenSans
            10 -> FontFamily.PermanentMarker
            11 -> FontFamily.PTSans
            12 -> FontFamily.PTSansNarrow
            13 -> FontFamily.PTSerif
            14 -> FontFamily.RammettoOne
            15 -> FontFamily.Roboto
            16 -> FontFamily.RobotoCondensed
            17 -> FontFamily.RobotoSlab
            18 -> FontFamily.Caveat
            19 -> FontFamily.TimesNewRoman
            20 -> FontFamily.TitanOne
            21 -> FontFamily.LemonTuesday
            22 -> FontFamily.RobotoMono
            23 -> FontFamily.NotoSans
            24 -> FontFamily.IBMPlexSans
            25 -> FontFamily.IBMPlexSerif
            26 -> FontFamily.IBMPlexMono
            else -> throw JsonDataException("Expected one of [Arial, Abril Fatface, Bangers, EB Garamond, Georgia, Graduate, Gravitas One, Fredoka One, Nixie One, OpenSans, Permanent Marker, PT Sans, PT Sans Narrow, PT Serif, Rammetto One, Roboto, Roboto Condensed, Roboto Slab, Caveat, Times New Roman, Titan One, Lemon Tuesday, Roboto Mono, Noto Sans, IBM Plex Sans, IBM Plex Serif, IBM Plex Mono] but was ${reader.nextString()} at path ${reader.path}")
        }
    }

    override fun toJson(writer : JsonWriter, value : FontFamily?) {
        // Each branch writes the same literal that fromJson expects at that constant's index.
        // Changing a spelling on only one side would make the written values unreadable by
        // fromJson.
        when (value) {
            null -> writer.nullValue()
            FontFamily.Arial -> writer.value("Arial")
            FontFamily.AbrilFatface -> writer.value("Abril Fatface")
            FontFamily.Bangers -> writer.value("Bangers")
            FontFamily.EBGaramond -> writer.value("EB Garamond")
            FontFamily.Georgia -> writer.value("Georgia")
            FontFamily.Graduate -> writer.value("Graduate")
            FontFamily.GravitasOne -> writer.value("Gravitas One")
            FontFamily.FredokaOne -> writer.value("Fredoka One")
            FontFamily.NixieOne -> writer.value("Nixie One")
            FontFamily.OpenSans -> writer.value("OpenSans")
            FontFamily.PermanentMarker -> writer.value("Permanent Marker")
            FontFamily.PTSans -> writer.value("PT Sans")
            FontFamily.PTSansNarrow -> writer.value("PT Sans Narrow")
            FontFamily.PTSerif -> writer.value("PT Serif")
            FontFamily.RammettoOne -> writer.value("Rammetto One")
            FontFamily.Roboto -> writer.value("Roboto")
            FontFamily.RobotoCondensed -> writer.value("Roboto Condensed")
            FontFamily.RobotoSlab -> writer.value("Roboto Slab")
            FontFamily.Caveat -> writer.value("Caveat")
            FontFamily.TimesNewRoman -> writer.value("Times New Roman")
            FontFamily.TitanOne -> writer.value("Titan One")
            FontFamily.LemonTuesday -> writer.value("Lemon Tuesday")
            FontFamily.RobotoMono -> writer.value("Roboto Mono")
            FontFamily.NotoSans -> writer.value("Noto Sans")
            FontFamily.IBMPlexSans -> writer.value("IBM Plex Sans")
            FontFamily.IBMPlexSerif -> writer.value("IBM Plex Serif")
            FontFamily.IBMPlexMono -> writer.value("IBM Plex Mono")
        }
    }
}
