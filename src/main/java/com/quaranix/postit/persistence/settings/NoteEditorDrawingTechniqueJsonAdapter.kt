/*
 * Maps the note editor drawing technique enum to and from fixed JSON strings, with JSON null read
 * and written as null. Unlike the theme and shutter mode adapters, it does not fall back to a
 * default for an unrecognized string but throws JsonDataException.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.persistence.settings

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter

/**
 * ```
 * JsonAdapter for [Settings.NoteEditorDrawingTechnique].
 * ```
 */
internal class NoteEditorDrawingTechniqueJsonAdapter : NamedJsonAdapter<Settings.NoteEditorDrawingTechnique>("KotshiJsonAdapter(Settings.NoteEditorDrawingTechnique)") {

    /**
     * Index order matches the when branches in fromJson, and each string must equal what toJson
     * writes for the same constant.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("post-it-v1", "kochanek\u2013bartels-spline")

    override fun fromJson(reader: JsonReader): Settings.NoteEditorDrawingTechnique? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Unit>()
            return null
        }
        // selectString leaves an unmatched value unread, so the error branch reads it with
        // nextString to put it in the message.
        return when (reader.selectString(options)) {
            0 -> Settings.NoteEditorDrawingTechnique.POST_IT_V1
            1 -> Settings.NoteEditorDrawingTechnique.KOCHANEK_BARTELS_SPLINE
            else -> throw JsonDataException("Expected one of [post-it-v1, kochanek\u2013bartels-spline] but was ${reader.nextString()} at path ${reader.getPath()}")
        }
    }

    override fun toJson(writer: JsonWriter, value: Settings.NoteEditorDrawingTechnique?) {
        when(value) {
            null -> writer.nullValue()
            Settings.NoteEditorDrawingTechnique.POST_IT_V1 -> writer.value("post-it-v1")
            Settings.NoteEditorDrawingTechnique.KOCHANEK_BARTELS_SPLINE -> writer.value("kochanek\u2013bartels-spline")
        }
    }
}
