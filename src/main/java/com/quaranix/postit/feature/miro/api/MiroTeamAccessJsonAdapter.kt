package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonDataException
import rl.n_2
import rl.o_2
import rl.p_2
import rl.v_2
import xq.a_2

class MiroTeamAccessJsonAdapter : a_2<MiroRequests.CreateBoard.SharingPolicy.TeamAccess?>(
        "KotshiJsonAdapter(MiroRequests.CreateBoard.SharingPolicy.TeamAccess)") {
    private val options = n_2.a("private", "view", "comment", "edit")

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: p_2): MiroRequests.CreateBoard.SharingPolicy.TeamAccess? {
        if (reader.N() == o_2.NULL) {
            reader.K()
            return null
        }

        // Index 3 is "edit", the one value TeamAccess has beyond Access.
        return when (reader.g0(options)) {
            0 -> MiroRequests.CreateBoard.SharingPolicy.TeamAccess.PRIVATE
            1 -> MiroRequests.CreateBoard.SharingPolicy.TeamAccess.VIEW
            2 -> MiroRequests.CreateBoard.SharingPolicy.TeamAccess.COMMENT
            3 -> MiroRequests.CreateBoard.SharingPolicy.TeamAccess.EDIT
            else -> throw JsonDataException("Expected one of [private, view, comment, edit] but was " + reader.M() + " at path " + reader.g())
        }

    }

    override fun toJson(writer: v_2, value: MiroRequests.CreateBoard.SharingPolicy.TeamAccess?) {
        if (value == null) {
            writer.m()
            return
        }

        when (value) {
            MiroRequests.CreateBoard.SharingPolicy.TeamAccess.PRIVATE -> writer.a0("private")
            MiroRequests.CreateBoard.SharingPolicy.TeamAccess.VIEW -> writer.a0("view")
            MiroRequests.CreateBoard.SharingPolicy.TeamAccess.COMMENT -> writer.a0("comment")
            MiroRequests.CreateBoard.SharingPolicy.TeamAccess.EDIT -> writer.a0("edit")
        }
    }
}
