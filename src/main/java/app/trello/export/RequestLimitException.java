/*
 * Checked exception carrying the RequestLimitExceeded API error. It sets no message or cause, so
 * the details are found only in limitExceeded.
 */
package app.trello.export;

import com.quaranix.postit.feature.trello.api.TrelloApi;

public final class RequestLimitException extends Exception {

    public final TrelloApi.Result.ApiError.RequestLimitExceeded limitExceeded;

    public RequestLimitException(TrelloApi.Result.ApiError.RequestLimitExceeded limitExceeded) {

        this.limitExceeded = limitExceeded;

    }

}
