/*
 * Converts ColorRGBA to and from a JSON object of four float components (red, green, blue, alpha),
 * all of which are required on read. Components are written in that fixed order. On read, the keys
 * may come in any order and unknown keys are skipped. Any missing or null components are collected
 * and thrown together.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)

package com.quaranix.postit.archiver.model

import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.ColorRGBA
import com.squareup.moshi.JsonDataException


import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.KotshiUtils.appendNullableError
import se.ansman.kotshi.KotshiUtils.nextFloat
import se.ansman.kotshi.NamedJsonAdapter

internal class KotshiPostItArchiveJsonModel_ColorRGBAJsonAdapter() : NamedJsonAdapter<ColorRGBA>("KotshiJsonAdapter(PostItArchiveJsonModel.ColorRGBA)") {
	private val options : JsonReader.Options = JsonReader.Options.of("red", "green", "blue", "alpha")

	override fun toJson(writer: JsonWriter, value: ColorRGBA?) {
		if (value == null) {
			writer.nullValue()
			return
		}
		writer.beginObject()
		writer.name("red")
		writer.value(value.red)
		writer.name("green")
		writer.value(value.green)
		writer.name("blue")
		writer.value(value.blue)
		writer.name("alpha")
		writer.value(value.alpha)
		writer.endObject()
	}

	override fun fromJson(reader: JsonReader): ColorRGBA? {
		if (reader.peek() == JsonReader.Token.NULL) {
			reader.nextNull<Unit>()
			return null
		}
		var builder: StringBuilder? = null
		reader.beginObject()
		// Each component starts at 0.0f, which is itself a valid colour value, so the isSet flags,
		// not the value, show whether the key was read.
		var redResult : Float = 0.0f
		var isSetRed = false
		var greenResult : Float = 0.0f
		var isSetGreen = false
		var blueResult : Float = 0.0f
		var isSetBlue = false
		var alphaResult : Float = 0.0f
		var isSetAlpha = false
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						// nextFloat is the KotshiUtils extension imported above, because Moshi's
						// JsonReader has no float reader of its own.
						redResult = reader.nextFloat()
						isSetRed = true
					}
				}
				1 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						greenResult = reader.nextFloat()
						isSetGreen = true
					}
				}
				2 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						blueResult = reader.nextFloat()
						isSetBlue = true
					}
				}
				3 -> {
					if (reader.peek() == JsonReader.Token.NULL) reader.skipValue() else {
						alphaResult = reader.nextFloat()
						isSetAlpha = true
					}
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Example: {"red":1,"green":0.5,"blue":0,"alpha":null} passes the first three checks and
		// fails only on alpha, because the null was skipped without setting isSetAlpha.
		if (!isSetRed) {
			builder = builder.appendNullableError("red", "red")
		}
		if (!isSetGreen) {
			builder = builder.appendNullableError("green", "green")
		}
		if (!isSetBlue) {
			builder = builder.appendNullableError("blue", "blue")
		}
		if (!isSetAlpha) {
			builder = builder.appendNullableError("alpha", "alpha")
		}
		if (builder != null) {
			throw JsonDataException(builder.append(" (at path ").append(reader.path).append(")").toString())
		}
		// Reached only when all four flags are set, so no component falls back to its 0.0f start
		// value.
		return ColorRGBA(redResult, greenResult, blueResult, alphaResult)
	}
}
