package com.quaranix.postit.feature.miro.api

import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import rl.d0_2
import rl.k_2
import rl.n_2
import rl.o_2
import rl.p_2
import rl.v_2
import xq.a_2

class MiroWidgetShapeJsonAdapter(moshi: d0_2) : a_2<MiroRequests.CreateWidget.Shape?>(
        "KotshiJsonAdapter(MiroRequests.CreateWidget.Shape)") {
    private val options = n_2.a("text", "x", "y", "width", "height", "rotation", "style", "type")

    private val rotationAdapter: k_2<Float?> = moshi.c(Float::class.javaObjectType, nm.z_2.o, "rotation")
    private val styleAdapter: k_2<MiroRequests.CreateWidget.Shape.Style?> = moshi.c(MiroRequests.CreateWidget.Shape.Style::class.java, nm.z_2.o, "style")
    @Volatile
    private var constructorCache: Constructor<MiroRequests.CreateWidget.Shape>? = null

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: p_2): MiroRequests.CreateWidget.Shape? {
        if (reader.N() == o_2.NULL) {
            reader.K()
            return null
        }

        reader.d()
        // a bit is cleared for every defaulted parameter that was read
        var i = -1
        
        // declare a local var for every field
        var text: String? = null
        var x: Int? = null
        var y: Int? = null
        var width: Int? = null
        var height: Int? = null
        var rotation: Float? = null
        var style: MiroRequests.CreateWidget.Shape.Style? = null

        while (reader.k()) when (reader.c0(options)) {
            -1 -> {
                reader.h0()
                reader.i0()
            }
            0 -> {
                if (reader.N() == o_2.NULL) {
                    reader.i0()
                } else {
                    text = reader.M()
                }
                // Bits 0 to 6 track the seven defaulted fields; each is cleared once the key is
                // seen, even with a null value, so an explicit null replaces the default.
                i = i and 1.inv()
            }
            1 -> {
                if (reader.N() == o_2.NULL) {
                    reader.i0()
                } else {
                    // Integer read; a fractional or out-of-range number is left to the reader to
                    // reject.
                    x = reader.q()
                }
                i = i and 2.inv()
            }
            2 -> {
                if (reader.N() == o_2.NULL) {
                    reader.i0()
                } else {
                    y = reader.q()
                }
                i = i and 4.inv()
            }
            3 -> {
                if (reader.N() == o_2.NULL) {
                    reader.i0()
                } else {
                    width = reader.q()
                }
                i = i and 8.inv()
            }
            4 -> {
                if (reader.N() == o_2.NULL) {
                    reader.i0()
                } else {
                    height = reader.q()
                }
                i = i and 16.inv()
            }
            5 -> {
                rotation = rotationAdapter.fromJson(reader)
                i = i and 32.inv()
            }
            6 -> {
                style = styleAdapter.fromJson(reader)
                i = i and 64.inv()
            }
            7 -> {
                // The label is consumed only to keep the reader in place; its value is not checked
                // here since the dispatching adapter already did.
                reader.M()
                // the type label is read and discarded
            }
        }

        reader.f()
        
        // invoke constructor
        return if (i == -128) {
            MiroRequests.CreateWidget.Shape(
                        text = text,
                        x = x,
                        y = y,
                        width = width,
                        height = height,
                        rotation = rotation,
                        style = style)
        } else {
            // Missing keys keep their bits set, and the defaults constructor fills those
            // parameters; the lookup is cached after first use.
            val localConstructor: Constructor<MiroRequests.CreateWidget.Shape> = 
                constructorCache 
                ?: MiroRequests.CreateWidget.Shape::class.java.getDeclaredConstructor(java.lang.String::class.java, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType, Float::class.javaObjectType, MiroRequests.CreateWidget.Shape.Style::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { constructorCache = it }
            localConstructor.newInstance(
                text,
                x,
                y,
                width,
                height,
                rotation,
                style, 
                i, 
                null)
        }
        
    }

    override fun toJson(writer: v_2, value: MiroRequests.CreateWidget.Shape?) {
        if (value == null) {
            writer.m()
            return
        }

        writer
            .d()
            .l("type")
            .a0("shape")
            .l("text")
            .a0(value.text)
            .l("x")
            .V(value.x)
            .l("y")
            .V(value.y)
            .l("width")
            .V(value.width)
            .l("height")
            .V(value.height)
            .l("rotation")
            .apply { rotationAdapter.toJson(this, value.rotation) }
            .l("style")
            .apply { styleAdapter.toJson(this, value.style) }
            .g()
    }
}
