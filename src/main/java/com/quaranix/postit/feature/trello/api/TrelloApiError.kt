/*
 * Carries an ApiError's name as its message so ErrorReporter can report it.
 */
package com.quaranix.postit.feature.trello.api

internal class TrelloApiError(message: String) : Exception(message)
