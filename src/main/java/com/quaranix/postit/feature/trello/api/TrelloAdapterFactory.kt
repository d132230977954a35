/*
 * Tells Moshi which adapter to use for each Trello model type, so a Moshi instance built with this
 * factory finds the adapters above. The nested adapters call moshi.adapter in their constructors,
 * and each call comes back through create. Asking for Member therefore builds the chain down to
 * the free-boards status.
 */
package com.quaranix.postit.feature.trello.api

import java.lang.reflect.Type
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * A [JsonAdapter.Factory] that provides the adapters for the [TrelloApi] models.
 */
object TrelloAdapterFactory : JsonAdapter.Factory {
  override fun create(type: Type, annotations: Set<Annotation>, moshi: Moshi): JsonAdapter<*>? {
    // The raw type drops type arguments, so a parameterized type is matched by its class alone.
    val rawType = Types.getRawType(type)
    // Any qualifier annotation means the request is not for a plain model, so returning null lets
    // Moshi try its other factories.
    if (annotations.isNotEmpty()) {
      return null
    }
    return when (rawType) {
      TrelloApi.Attachment::class.java ->  AttachmentJsonAdapter()
      TrelloApi.Board::class.java ->  BoardJsonAdapter()
      TrelloApi.Card::class.java ->  CardJsonAdapter()
      TrelloApi.GenericErrorBody::class.java ->  GenericErrorBodyJsonAdapter()
      // The adapters given moshi look up their nested adapters from it when they are constructed.
      TrelloApi.Member::class.java ->  MemberJsonAdapter(moshi)
      TrelloApi.Organization::class.java ->  OrganizationJsonAdapter(moshi)
      TrelloApi.Organization.Limits::class.java ->  OrganizationLimitsJsonAdapter(moshi)
      TrelloApi.Organization.Limits.Organizations::class.java ->  OrganizationLimitsOrganizationsJsonAdapter(moshi)
      TrelloApi.Organization.Limits.Organizations.FreeBoardsPerOrganization::class.java ->  FreeBoardsPerOrganizationJsonAdapter()
      TrelloApi.Organization.Preferences::class.java ->  OrganizationPreferencesJsonAdapter(moshi)
      TrelloApi.TrelloList::class.java ->  TrelloListJsonAdapter()
      else -> {
          // Returning null for any other type leaves the lookup to the next factory.
          null
      }
    }
  }
}
