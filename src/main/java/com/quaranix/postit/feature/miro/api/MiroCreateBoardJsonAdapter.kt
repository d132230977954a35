package com.quaranix.postit.feature.miro.api

import com.squareup.moshi.JsonDataException
import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import rl.d0_2
import rl.k_2
import rl.n_2
import rl.o_2
import rl.p_2
import rl.v_2
import xq.a_2

class MiroCreateBoardJsonAdapter(moshi: d0_2) : a_2<MiroRequests.CreateBoard?>(
        "KotshiJsonAdapter(MiroRequests.CreateBoard)") {
    private val options = n_2.a("name", "description", "sharingPolicy")

    private val sharingPolicyAdapter: k_2<MiroRequests.CreateBoard.SharingPolicy?> = moshi.c(MiroRequests.CreateBoard.SharingPolicy::class.java, nm.z_2.o, "sharingPolicy")
    @Volatile
    private var constructorCache: Constructor<MiroRequests.CreateBoard>? = null

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: p_2): MiroRequests.CreateBoard? {
        if (reader.N() == o_2.NULL) {
            reader.K()
            return null
        }

        reader.d()
        // a bit is cleared for every defaulted parameter that was read
        var i = -1
        
        // declare a local var for every field
        var name: String? = null
        var description: String? = null
        var sharingPolicy: MiroRequests.CreateBoard.SharingPolicy? = null

        while (reader.k()) when (reader.c0(options)) {
            -1 -> {
                reader.h0()
                reader.i0()
            }
            0 -> {
                if (reader.N() == o_2.NULL) {
                    reader.i0()
                } else {
                    name = reader.M()
                }
            }
            1 -> {
                if (reader.N() == o_2.NULL) {
                    reader.i0()
                } else {
                    description = reader.M()
                }
                // Bit 1 (value 2) marks description as read; it is cleared even when the value was
                // JSON null, so an explicit null overrides the default.
                i = i and 2.inv()
            }
            2 -> {
                sharingPolicy = sharingPolicyAdapter.fromJson(reader)
                if (sharingPolicy != null) {
                    // Bit 2 (value 4) is cleared only for a non-null policy, so an explicit null
                    // sharingPolicy falls back to the constructor default.
                    i = i and 4.inv()
                }
            }
        }

        reader.f()
        // name has no default and no bit; missing or null name is rejected here before any
        // constructor runs.
        val errorBuilder = if (name == null) dc.a_2.b(null, "name", "name") else null
        if (errorBuilder != null) {
            throw JsonDataException(errorBuilder.append(" (at path ").append(reader.g()).append(')').toString())
        }
        
        // invoke constructor
        return if (i == -7) {
            MiroRequests.CreateBoard(
                        name = name!!,
                        description = description, 
                        sharingPolicy = sharingPolicy!!)
        } else {
            // Any other mask goes through the synthetic defaults constructor, looked up once and
            // cached; a duplicate lookup under a race is harmless.
            val localConstructor: Constructor<MiroRequests.CreateBoard> = 
                constructorCache 
                ?: MiroRequests.CreateBoard::class.java.getDeclaredConstructor(java.lang.String::class.java, java.lang.String::class.java, MiroRequests.CreateBoard.SharingPolicy::class.java, Int::class.javaPrimitiveType, DefaultConstructorMarker::class.java).also { constructorCache = it }
            localConstructor.newInstance(
                name,
                description,
                sharingPolicy, 
                i, 
                null)
        }
        
    }

    override fun toJson(writer: v_2, value: MiroRequests.CreateBoard?) {
        if (value == null) {
            writer.m()
            return
        }

        writer
            .d()
            .l("name")
            .a0(value.name)
            .l("description")
            .a0(value.description)
            .l("sharingPolicy")
            .apply { sharingPolicyAdapter.toJson(this, value.sharingPolicy) }
            .g()
    }
}
