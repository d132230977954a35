/*
 * Holds the sign-in state for each supported service in one immutable snapshot: at most one
 * Trello, Lucid and Identity account, and any number of Miro accounts keyed by user and team.
 * Nested value types carry each service's tokens and profile fields. Trello can be built from an
 * API member, and Miro derives its key from its user and team ids.
 */
package com.quaranix.postit.persistence.accounts

import android.os.Parcelable
import com.quaranix.postit.feature.trello.api.TrelloApi
import kotlinx.parcelize.Parcelize
import okhttp3.HttpUrl

data class Accounts(
    val trello: Trello? = null,
    val miro: Map<Miro.ID, Miro> = emptyMap(),
    val lucid: Lucid? = null,
    val identity: Identity? = null,
) {

    /**
     * Declared outside the constructor, so it is left out of equals, hashCode, toString and copy;
     * a copied instance starts with false.
     */
    internal var requiresMigration = false

    /** True once any account is linked or signed in. */
    fun isNotEmpty() = trello != null || miro.isNotEmpty() || lucid != null || identity != null

    data class Trello constructor(
        val id: String,
        val accessToken: String,
        val username: String,
        val avatarUrl: HttpUrl?,
        val initials: String,
        val fullName: String
    ) {
        constructor(member: TrelloApi.Member, accessToken: String) : this(
            member.id,
            accessToken,
            member.username,
            member.avatarUrl,
            member.initials,
            member.fullName
        )
    }

    data class Miro constructor(
        val accessToken: String,
        val user: User,
        val team: Team,
    ) {

        /**
         * Computed once at construction from user and team, so copy with a different user or team
         * yields a matching new key.
         */
        val id = ID(user.id, team.id)

        @Parcelize
        data class ID constructor(
            val userId: String,
            val teamId: String,
        ) : Parcelable, Comparable<ID> {

            // Orders by userId first and uses teamId only on ties, e.g. ("a","z") sorts before
            // ("b","a").
            override fun compareTo(other: ID): Int {
                val userCompare = compareValues(userId, other.userId)
                if (userCompare != 0) return userCompare
                return compareValues(teamId, other.teamId)
            }

        }

        data class User constructor(
            val id: String,
            val email: String,
            val name: String,
        )

        data class Team constructor(
            val id: String,
            val name: String,
        )

    }

    data class Lucid constructor(
        val accessToken: String,
        val refreshToken: String,
        val expiresAt: Long,
        val user: User,
    ) {

        /**
         * True when under one minute remains before expiresAt and also once it has passed, e.g.
         * 30000 ms left gives true; expiresAt is compared as epoch milliseconds.
         */
        val isAboutToExpire: Boolean
            get() = expiresAt - System.currentTimeMillis() < 60000L

        data class User constructor(
            val id: Long,
            val accountId: Long,
            val email: String,
            val username: String,
            val fullName: String,
        )

    }

    data class Identity constructor(
        val accessToken: String,
        val refreshToken: String,
        val idToken: String,
        val expiresAt: Long,
        val refreshTokenExpired: Boolean,
        val user: User,
    ) {

        data class User constructor(
            val id: String,
            val email: String?,
            val givenName: String,
            val familyName: String,
            val provider: String? = null,
        )

    }

}
