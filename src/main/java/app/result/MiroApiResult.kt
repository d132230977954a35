package app.result

/** A failed Miro API call; it fits a result of any value type. */
sealed class MiroApiResult : ApiResult<Nothing>()
