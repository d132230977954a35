package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonDataException
import rl.d0_2
import rl.k_2
import rl.n_2
import rl.o_2
import rl.p_2
import rl.v_2
import xq.a_2

class MiroCreateWidgetJsonAdapter(moshi: d0_2) : a_2<MiroRequests.CreateWidget?>(
        "KotshiJsonAdapter(MiroRequests.CreateWidget)") {
    private val typeOptions = n_2.a("type")
    private val labelOptions = n_2.a("shape", "sticker", "text")
    private val adapters: Array<k_2<out MiroRequests.CreateWidget>> = arrayOf(
        moshi.b(MiroRequests.CreateWidget.Shape::class.java),
        moshi.b(MiroRequests.CreateWidget.Sticker::class.java),
        moshi.b(MiroRequests.CreateWidget.Text::class.java))

    @Suppress("UNCHECKED_CAST")
    override fun toJson(writer: v_2, value: MiroRequests.CreateWidget?) {
        if (value == null) {
            writer.m()
            return
        }

        (when (value) {
            is MiroRequests.CreateWidget.Shape -> adapters[0]
            is MiroRequests.CreateWidget.Sticker -> adapters[1]
            is MiroRequests.CreateWidget.Text -> adapters[2]
        } as k_2<MiroRequests.CreateWidget>).toJson(writer, value)
    }

    override fun fromJson(reader: p_2): MiroRequests.CreateWidget? {
        if (reader.N() == o_2.NULL) {
            reader.K()
            return null
        }

        // look ahead for the type label, then read the whole value from the original reader
        return reader.Q().use { peek ->
            peek.t = false
            peek.d()
            while (peek.k()) {
                if (peek.c0(typeOptions) == -1) {
                    peek.h0()
                    peek.i0()
                    continue
                }
                // The index into labelOptions picks the adapter, so labels and adapters must share
                // order.
                val index = peek.g0(labelOptions)
                if (index == -1) {
                    throw JsonDataException("Expected one of [shape, sticker, text] for key 'type' but found " + peek.M())
                }
                return@use adapters[index].fromJson(reader)
            }

            // Reached when the object has no "type" key at all, including an empty object.
            throw JsonDataException("Missing label for type")
        }
    }

}
