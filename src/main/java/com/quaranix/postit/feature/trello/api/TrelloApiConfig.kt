/*
 * Holds the API key that TrelloApiTokenInterceptor appends to Trello requests.
 */
package com.quaranix.postit.feature.trello.api

data class TrelloApiConfig(val key: String)
