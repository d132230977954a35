package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonDataException
import rl.n_2
import rl.o_2
import rl.p_2
import rl.v_2
import xq.a_2

class MiroBorderStyleJsonAdapter : a_2<MiroRequests.BorderStyle?>(
        "KotshiJsonAdapter(MiroRequests.BorderStyle)") {
    private val options = n_2.a("normal", "dashed", "dotted")

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: p_2): MiroRequests.BorderStyle? {
        // JSON null yields a null style and consumes the token, so the reader stays aligned for
        // the next value.
        if (reader.N() == o_2.NULL) {
            reader.K()
            return null
        }

        // Matches the token against the option list by position, so the branch numbers must follow
        // the order in options.
        return when (reader.g0(options)) {
            0 -> MiroRequests.BorderStyle.NORMAL
            1 -> MiroRequests.BorderStyle.DASHED
            2 -> MiroRequests.BorderStyle.DOTTED
            else -> throw JsonDataException("Expected one of [normal, dashed, dotted] but was " + reader.M() + " at path " + reader.g())
        }

    }

    /**
     * Null writes JSON null, so a round trip of a missing style gives null back.
     */
    override fun toJson(writer: v_2, value: MiroRequests.BorderStyle?) {
        if (value == null) {
            writer.m()
            return
        }

        when (value) {
            MiroRequests.BorderStyle.NORMAL -> writer.a0("normal")
            MiroRequests.BorderStyle.DASHED -> writer.a0("dashed")
            MiroRequests.BorderStyle.DOTTED -> writer.a0("dotted")
        }
    }
}
