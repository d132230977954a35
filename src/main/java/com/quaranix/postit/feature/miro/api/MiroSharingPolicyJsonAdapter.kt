/*
 * Reads and writes MiroRequests.CreateBoard.SharingPolicy as a JSON object with access and
 * teamAccess, handing each value to the adapter Moshi provides for its enum type. fromJson records
 * in a bit mask which of the two were read as non-null values. It calls the constructor directly
 * when both were, or a reflective constructor that fills in declared defaults for the rest. No
 * field is required, so an empty object still yields a policy.
 */
@file:OptIn(se.ansman.kotshi.InternalKotshiApi::class)
package com.quaranix.postit.feature.miro.api

import java.lang.reflect.Constructor
import kotlin.jvm.internal.DefaultConstructorMarker
import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import se.ansman.kotshi.NamedJsonAdapter
import se.ansman.kotshi.KotshiUtils.appendNullableError

class MiroSharingPolicyJsonAdapter(moshi: Moshi) : NamedJsonAdapter<MiroRequests.CreateBoard.SharingPolicy>(
        "KotshiJsonAdapter(MiroRequests.CreateBoard.SharingPolicy)") {
    /**
     * Index 0 is access, 1 is teamAccess; the when in fromJson depends on this order.
     */
    private val options = JsonReader.Options.of("access", "teamAccess")

    private val accessAdapter: JsonAdapter<MiroRequests.CreateBoard.SharingPolicy.Access?> = moshi.adapter(MiroRequests.CreateBoard.SharingPolicy.Access::class.java, emptySet(), "access")
    private val teamAccessAdapter: JsonAdapter<MiroRequests.CreateBoard.SharingPolicy.TeamAccess?> = moshi.adapter(MiroRequests.CreateBoard.SharingPolicy.TeamAccess::class.java, emptySet(), "teamAccess")
    /**
     * Found by reflection on the first read that needs defaults and reused on later reads.
     */
    @Volatile
    private var constructorCache: Constructor<MiroRequests.CreateBoard.SharingPolicy>? = null

    @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS", "UNNECESSARY_NOT_NULL_ASSERTION", "UNCHECKED_CAST")
    override fun fromJson(reader: JsonReader): MiroRequests.CreateBoard.SharingPolicy? {
        if (reader.peek() == JsonReader.Token.NULL) {
            reader.nextNull<Any>()
            return null
        }

        reader.beginObject()
        // a bit is cleared for every defaulted parameter that was read
        var i = -1
        
        // declare a local var for every field
        var access: MiroRequests.CreateBoard.SharingPolicy.Access? = null
        var teamAccess: MiroRequests.CreateBoard.SharingPolicy.TeamAccess? = null

        // Unknown keys are skipped with their values; a repeated key overwrites the earlier value.
        while (reader.hasNext()) when (reader.selectName(options)) {
            -1 -> {
                reader.skipName()
                reader.skipValue()
            }
            0 -> {
                access = accessAdapter.fromJson(reader)
                // A null access, whether from JSON null or from the delegate, keeps bit 1 set, so
                // the declared default applies.
                if (access != null) {
                    i = i and 1.inv()
                }
            }
            1 -> {
                teamAccess = teamAccessAdapter.fromJson(reader)
                if (teamAccess != null) {
                    i = i and 2.inv()
                }
            }
        }

        reader.endObject()
        
        // invoke constructor
        return if (i == -4) {
            // -1 and not 1 and not 2 = -4 means both values were read and non-null, so the !! here
            // cannot fail.
            MiroRequests.CreateBoard.SharingPolicy(
                        access = access!!,
                        teamAccess = teamAccess!!)
        } else {
            // For {"access":"view"} the mask is -2, so teamAccess takes its default; an empty
            // object gives -1 and both defaults. The final null fills the DefaultConstructorMarker
            // parameter.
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

    override fun toJson(writer: JsonWriter, value: MiroRequests.CreateBoard.SharingPolicy?) {
        if (value == null) {
            writer.nullValue()
            return
        }

        // Both keys are always written; a null value goes through its delegate adapter.
        writer
            .beginObject()
            .name("access")
            .apply { accessAdapter.toJson(this, value.access) }
            .name("teamAccess")
            .apply { teamAccessAdapter.toJson(this, value.teamAccess) }
            .endObject()
    }
}
