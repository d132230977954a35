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

class MiroSharingPolicyJsonAdapter(moshi: d0_2) : a_2<MiroRequests.CreateBoard.SharingPolicy?>(
        "KotshiJsonAdapter(MiroRequests.CreateBoard.SharingPolicy)") {
    private val options = n_2.a("access", "teamAccess")

    private val accessAdapter: k_2<MiroRequests.CreateBoard.SharingPolicy.Access?> = moshi.c(MiroRequests.CreateBoard.SharingPolicy.Access::class.java, nm.z_2.o, "access")
    private val teamAccessAdapter: k_2<MiroRequests.CreateBoard.SharingPolicy.TeamAccess?> = moshi.c(MiroRequests.CreateBoard.SharingPolicy.TeamAccess::class.java, nm.z_2.o, "teamAccess")
    @Volatile
    private var constructorCache: Constructor<MiroRequests.CreateBoard.SharingPolicy>? = null

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: p_2): MiroRequests.CreateBoard.SharingPolicy? {
        if (reader.N() == o_2.NULL) {
            reader.K()
            return null
        }

        reader.d()
        // a bit is cleared for every defaulted parameter that was read
        var i = -1
        
        // declare a local var for every field
        var access: MiroRequests.CreateBoard.SharingPolicy.Access? = null
        var teamAccess: MiroRequests.CreateBoard.SharingPolicy.TeamAccess? = null

        while (reader.k()) when (reader.c0(options)) {
            -1 -> {
                reader.h0()
                reader.i0()
            }
            0 -> {
                access = accessAdapter.fromJson(reader)
                // An explicit null access is treated as absent, so the class default applies
                // instead of null.
                if (access != null) {
                    i = i and 1.inv()
                }
            }
            1 -> {
                teamAccess = teamAccessAdapter.fromJson(reader)
                if (teamAccess != null) {
                    // Same for teamAccess: only a non-null value clears its bit (value 2).
                    i = i and 2.inv()
                }
            }
        }

        reader.f()
        
        // invoke constructor
        return if (i == -4) {
            MiroRequests.CreateBoard.SharingPolicy(
                        access = access!!,
                        teamAccess = teamAccess!!)
        } else {
            // With either field missing, the mask tells the synthetic constructor which parameters
            // take their defaults.
            val localConstructor: Constructor<MiroRequests.CreateBoard.SharingPolicy> = 
                constructorCache 
                ?: MiroRequests.CreateBoard.SharingPolicy::class.java.getDeclaredConstructor(MiroRequests.CreateBoard.SharingPolicy.Access::class.java, MiroRequests.CreateBoard.SharingPolicy.TeamAccess::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { constructorCache = it }
            localConstructor.newInstance(
                access,
                teamAccess, 
                i, 
                null)
        }
        
    }

    override fun toJson(writer: v_2, value: MiroRequests.CreateBoard.SharingPolicy?) {
        if (value == null) {
            writer.m()
            return
        }

        writer
            .d()
            .l("access")
            .apply { accessAdapter.toJson(this, value.access) }
            .l("teamAccess")
            .apply { teamAccessAdapter.toJson(this, value.teamAccess) }
            .g()
    }
}
