/*
 * Maps each Accounts model class to a builder for its JSON adapter, so one Moshi factory covers
 * the whole account tree. Moshi calls create once per requested type; it returns a fresh adapter
 * for a known unqualified class and null otherwise, so other factories can take over.
 */
package com.quaranix.postit.persistence.accounts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

object AccountsAdapterFactory : JsonAdapter.Factory {

    /**
     * Keyed by exact raw class. The lambdas for adapters that need no nested adapters ignore their
     * Moshi argument.
     */
    private val jsonAdapterClasses = mapOf<Class<*>, (Moshi) -> JsonAdapter<out Any?>>(
            Pair(Accounts::class.java, ::AccountsJsonAdapter),
            Pair(Accounts.Identity::class.java, ::IdentityJsonAdapter),
            Pair(Accounts.Identity.User::class.java, { IdentityUserJsonAdapter() as JsonAdapter<out Any?> }),
            Pair(Accounts.Lucid::class.java, ::LucidJsonAdapter),
            Pair(Accounts.Lucid.User::class.java, { LucidUserJsonAdapter() as JsonAdapter<out Any?> }),
            Pair(Accounts.Miro::class.java, ::MiroJsonAdapter),
            Pair(Accounts.Miro.Team::class.java, { TeamJsonAdapter() as JsonAdapter<out Any?> }),
            Pair(Accounts.Miro.User::class.java, { UserJsonAdapter() as JsonAdapter<out Any?> }),
            Pair(Accounts.Trello::class.java, ::TrelloJsonAdapter)
    )

    override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
        val rawType = Types.getRawType(type)
        // Any qualifier annotation makes this factory decline the request.
        if (annotations.isEmpty()) {
            return jsonAdapterClasses[rawType]?.invoke(moshi)
        }
        return null
    }
}
