/*
 * Runs a Trello call on the export service's client and logs the result. It returns the success
 * body, or throws the failure's exception or a TrelloApiException that wraps an API error.
 */
package app.trello.export2

import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.feature.trello.api.log
import com.quaranix.postit.persistence.export.trello.TrelloExportService

suspend fun <R> ApiResultUnwrapper(
    block: suspend TrelloApi.() -> TrelloApi.Result<R, *>,
    exportService: TrelloExportService
): R {
    val ret = block(exportService.trelloApi)
    ret.log()
    return when (ret) {
        is TrelloApi.Result.Success<*> -> ret.body as R
        is TrelloApi.Result.Failure -> throw ret.exception
        is TrelloApi.Result.ApiError<*> -> throw TrelloApiException(ret)
    }
}
