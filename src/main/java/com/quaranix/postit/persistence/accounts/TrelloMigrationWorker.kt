/*
 * Runs as a WorkManager job that moves one Trello token, given as the "trelloToken" input, into
 * the accounts store. It stops early if a Trello account is already linked or the input is
 * missing. Otherwise it checks the token with the Trello API and stores the member only when no
 * account exists. Each outcome is reported to analytics. API errors and failures are retried a
 * limited number of times, and a token that ends up unstored is scheduled for deletion.
 */
package com.quaranix.postit.persistence.accounts

import app.analytics.SharingAnalytics
import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.quaranix.postit.feature.trello.api.TrelloApi
import com.quaranix.postit.feature.trello.api.TrelloTokenDeleter
import com.quaranix.postit.feature.trello.api.log

/**
 * Migrates a single Trello access token.
 */
class TrelloMigrationWorker(
    context: Context,
    params: WorkerParameters,
    private val analytics: SharingAnalytics,
    private val trelloApi: TrelloApi,
    private val trelloTokenDeleter: javax.inject.Provider<TrelloTokenDeleter>,
    private val accountsRepository: AccountsRepository,
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // A linked account ends the job as a success with no API call.
        val existingAccounts = accountsRepository.awaitCurrent()
        if (existingAccounts.trello != null) {
            analytics.trackTrelloTokenMigration(
                state = "already-linked",
                isSuccess = true,
            )
            return Result.success()
        }

        val token = inputData.getString("trelloToken")
        if (token == null) {
            analytics.trackTrelloTokenMigration(
                state = "missing-input",
                isSuccess = true,
            )
            return Result.failure()
        }

        // runAttemptCount is 0 on the first run, so runs 0, 1 and 2 may return retry, and the
        // fourth run, with count 3, gives up.
        val isRetryAllowed = runAttemptCount <= 2
        return when (val member = trelloApi.getMember(token)) {
            is TrelloApi.Result.Success -> {
                // The updater keeps any account already stored, so a concurrent link is never
                // overwritten by this token.
                val updatedAccessToken = accountsRepository.updateTrelloAccount {
                    it ?: member.toAccessToken(token)
                }
                when {
                    // A null result means nothing was persisted, so the token is scheduled for
                    // deletion rather than left behind.
                    updatedAccessToken == null -> {
                        trelloTokenDeleter.get().scheduleTokenDeletion(token)
                        analytics.trackTrelloTokenMigration(
                            state = "failed-to-persist",
                            isSuccess = true,
                        )
                        Result.failure()
                    }
                    // A different stored token means another account won the race, so this token
                    // is no longer needed and is scheduled for deletion.
                    updatedAccessToken.accessToken != token -> {
                        trelloTokenDeleter.get().scheduleTokenDeletion(token)
                        analytics.trackTrelloTokenMigration(
                            state = "already-linked",
                            isSuccess = true,
                        )
                        Result.failure()
                    }
                    else -> {
                        analytics.trackTrelloTokenMigration(
                            state = "success",
                            isSuccess = true,
                        )
                        Result.success()
                    }
                }
            }
            // An invalid token fails at once without a retry, and unlike the final retry outcomes
            // below it schedules no deletion.
            TrelloApi.Result.ApiError.InvalidToken -> {
                analytics.trackTrelloTokenMigration(
                    state = "invalid-token",
                    isSuccess = true,
                )
                Result.failure()
            }
            is TrelloApi.Result.ApiError -> {
                analytics.trackTrelloTokenMigration(
                    state = "api-error",
                    isSuccess = !isRetryAllowed,
                )
                if (isRetryAllowed) {
                    Result.retry()
                } else {
                    member.log("Permanently failed to migrate Trello token")
                    trelloTokenDeleter.get().scheduleTokenDeletion(token)
                    Result.failure()
                }
            }
            is TrelloApi.Result.Failure -> {
                analytics.trackTrelloTokenMigration(
                    state = "failure",
                    isSuccess = !isRetryAllowed,
                )
                if (isRetryAllowed) {
                    Result.retry()
                } else {
                    member.log("Permanently failed to migrate Trello token")
                    trelloTokenDeleter.get().scheduleTokenDeletion(token)
                    Result.failure()
                }
            }
        }
    }
}

/** The Trello account of the fetched member, holding [accessToken]. */
private fun TrelloApi.Result.Success<TrelloApi.Member>.toAccessToken(accessToken: String) = Accounts.Trello(body, accessToken)
