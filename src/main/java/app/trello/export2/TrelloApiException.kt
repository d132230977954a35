package app.trello.export2

import com.quaranix.postit.feature.trello.api.TrelloApi

/**
 * A Trello call answered with an API error (invalid token, request limit, endpoint error...).
 */
class TrelloApiException(val error: TrelloApi.Result.ApiError<*>) : Exception(error.toString())
