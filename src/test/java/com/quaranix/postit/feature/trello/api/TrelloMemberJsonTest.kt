/*
 * Builds a Moshi with the Trello adapter factory and the HttpUrl adapter, then reads a member with
 * two organisations. It checks the flags derived from each organisation's prefs and limits. It
 * also checks that writing and reading the member again gives an equal value. A second test checks
 * the error raised for missing or null required fields.
 */
package com.quaranix.postit.feature.trello.api

import app.json.HttpUrlAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/**
 * The member read from GET members/me through the Trello Kotshi adapters (as TrelloApiModule's
 * Moshi has them), and the organisation rules the export's team choice rests on.
 */
class TrelloMemberJsonTest {

    private val moshi = Moshi.Builder()
        .add(TrelloMoshiAdapterFactory.instance)
        .add(HttpUrlAdapter)
        .build()
    private val adapter = moshi.adapter(TrelloApi.Member::class.java)

    /**
     * Only the private-board restriction and the board-limit status vary. The "unknown" field must
     * be skipped by the adapter.
     */
    private fun org(id: String, restrictPrivate: String, status: String) =
        """{"id":"$id","displayName":"Team $id","unknown":1,
           "prefs":{"permissionLevel":"private","boardVisibilityRestrict":{"private":"$restrictPrivate"}},
           "limits":{"orgs":{"freeBoardsPerOrg":{"status":"$status"}}}}"""

    @Test
    fun memberWithOrganizationsReadsRulesAndRoundTrips() {
        val json = """{"id":"m1","username":"ann","fullName":"Ann Example","initials":"AE",
            "avatarUrl":"http://127.0.0.1/avatars/abc",
            "organizations":[${org("o1", "admin", "maxExceeded")},${org("o2", "org", "warn")}]}"""

        val member = adapter.fromJson(json)!!

        assertEquals("Ann Example", member.fullName)
        assertEquals("/avatars/abc", member.avatarUrl!!.encodedPath)
        // Destructured in array order: o1 has the "admin" restriction with "maxExceeded", and o2
        // has "org" with "warn".
        val (restricted, open) = member.organizations
        // A private restriction of "admin" forbids private boards, while "org" allows them.
        assertFalse(restricted.canCreatePrivateBoard)
        // "maxExceeded" counts as reaching the board limit, while "warn" does not.
        assertTrue(restricted.boardLimitReached)
        assertTrue(open.canCreatePrivateBoard)
        assertFalse(open.boardLimitReached)
        // Writing and reading back yields an equal member, so no field is lost along the way.
        assertEquals(member, adapter.fromJson(adapter.toJson(member)))
    }

    @Test
    fun missingRequiredFieldsAreNamedWithThePath() {
        try {
            // fullName is null and initials is absent; a single exception must name both.
            adapter.fromJson("""{"id":"m1","username":"ann","fullName":null,"organizations":[]}""")
            fail()
        } catch (e: JsonDataException) {
            assertTrue(e.message, e.message!!.contains("fullName") && e.message!!.contains("initials"))
            assertTrue(e.message, e.message!!.contains("at path $"))
        }
    }
}
