package com.quaranix.postit.archiver.model

import com.quaranix.postit.archiver.model.PostItArchiveJsonModel.ColorRGBA
import com.squareup.moshi.JsonDataException
import rl.n_2
import rl.o_2
import rl.p_2
import rl.v_2
import xq.a_2

/**
 * Reads and writes ColorRGBA; all four channels are required and have no defaults.
 */
internal class KotshiPostItArchiveJsonModel_ColorRGBAJsonAdapter() : a_2<ColorRGBA>("KotshiJsonAdapter(PostItArchiveJsonModel.ColorRGBA)") {
	private val options : n_2 = n_2.a("red", "green", "blue", "alpha")

	override fun toJson(writer: v_2, value: ColorRGBA?) {
		if (value == null) {
			writer.m()
			return
		}
		writer.d()
		writer.l("red")
		writer.V(value.red)
		writer.l("green")
		writer.V(value.green)
		writer.l("blue")
		writer.V(value.blue)
		writer.l("alpha")
		writer.V(value.alpha)
		writer.g()
	}

	override fun fromJson(reader: p_2): ColorRGBA? {
		if (reader.N() == o_2.NULL) {
			reader.K<Unit>()
			return null
		}
		var builder: StringBuilder? = null
		reader.d()
		// The 0.0f starting values are never used on their own; the flags force an exception when
		// a channel is missing.
		var redResult : Float = 0.0f
		var isSetRed = false
		var greenResult : Float = 0.0f
		var isSetGreen = false
		var blueResult : Float = 0.0f
		var isSetBlue = false
		var alphaResult : Float = 0.0f
		var isSetAlpha = false
		while (reader.k()) {
			when (reader.c0(options)) {
				0 -> {
					// An explicit null counts as missing, so {"red": null, ...} fails on red.
					if (reader.N() == o_2.NULL) reader.i0() else {
						redResult = dc.a_2.S(reader)
						isSetRed = true
					}
				}
				1 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						greenResult = dc.a_2.S(reader)
						isSetGreen = true
					}
				}
				2 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						blueResult = dc.a_2.S(reader)
						isSetBlue = true
					}
				}
				3 -> {
					if (reader.N() == o_2.NULL) reader.i0() else {
						alphaResult = dc.a_2.S(reader)
						isSetAlpha = true
					}
				}
				-1 -> {
					// Unknown name, skip it.
					reader.h0()
					reader.i0()
				}
			}
		}
		reader.f()
		if (!isSetRed) {
			builder = dc.a_2.b(builder, "red", "red")
		}
		if (!isSetGreen) {
			builder = dc.a_2.b(builder, "green", "green")
		}
		if (!isSetBlue) {
			builder = dc.a_2.b(builder, "blue", "blue")
		}
		if (!isSetAlpha) {
			builder = dc.a_2.b(builder, "alpha", "alpha")
		}
		// For input with only red and green, this throws naming both blue and alpha.
		if (builder != null) {
			throw JsonDataException(builder.append(" (at path ").append(reader.g()).append(")").toString())
		}
		return ColorRGBA(redResult, greenResult, blueResult, alphaResult)
	}
}
