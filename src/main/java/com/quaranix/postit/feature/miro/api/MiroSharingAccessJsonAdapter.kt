package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonDataException
import rl.n_2
import rl.o_2
import rl.p_2
import rl.v_2
import xq.a_2

class MiroSharingAccessJsonAdapter : a_2<MiroRequests.CreateBoard.SharingPolicy.Access?>(
        "KotshiJsonAdapter(MiroRequests.CreateBoard.SharingPolicy.Access)") {
    /**
     * Access accepts no "edit", unlike TeamAccess, so "edit" here is a parse error.
     */
    private val options = n_2.a("private", "view", "comment")

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: p_2): MiroRequests.CreateBoard.SharingPolicy.Access? {
        if (reader.N() == o_2.NULL) {
            reader.K()
            return null
        }

        // Index order must match options; an unknown string fails with its value and path instead
        // of mapping to a default.
        return when (reader.g0(options)) {
            0 -> MiroRequests.CreateBoard.SharingPolicy.Access.PRIVATE
            1 -> MiroRequests.CreateBoard.SharingPolicy.Access.VIEW
            2 -> MiroRequests.CreateBoard.SharingPolicy.Access.COMMENT
            else -> throw JsonDataException("Expected one of [private, view, comment] but was " + reader.M() + " at path " + reader.g())
        }

    }

    override fun toJson(writer: v_2, value: MiroRequests.CreateBoard.SharingPolicy.Access?) {
        if (value == null) {
            writer.m()
            return
        }

        when (value) {
            MiroRequests.CreateBoard.SharingPolicy.Access.PRIVATE -> writer.a0("private")
            MiroRequests.CreateBoard.SharingPolicy.Access.VIEW -> writer.a0("view")
            MiroRequests.CreateBoard.SharingPolicy.Access.COMMENT -> writer.a0("comment")
        }
    }
}
