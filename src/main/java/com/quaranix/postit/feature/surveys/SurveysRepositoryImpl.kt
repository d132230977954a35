/*
 * Drives survey prompting by turning the remote survey JSON into a shared, platform-filtered list,
 * exposing stored survey results, and choosing which survey, if any, to show for a trigger. Prompt
 * outcomes and lost probability rolls are written to the analytics store, and the selection
 * filters read those records back. Deletions go through the board store's queue instead of
 * touching the database here.
 */
package com.quaranix.postit.feature.surveys

import app.analytics.AnalyticsTracker
import app.analytics.SkippedState
import app.cash.sqldelight.coroutines.asFlow
import com.squareup.moshi.Moshi
import app.remoteconfig.RemoteConfigRepository
import core.log as logThrowable
import info.AppInfo
import dagger.Lazy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers.Default
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted.Companion.Eagerly
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import app.note.PromptResult as SurveyPromptResult
import app.navigation.SurveyCanceled
import app.navigation.SurveyDeclined
import app.navigation.SurveyPromptAction
import app.navigation.SurveyShown
import app.navigation.SurveyTrigger
import app.navigation.TriggeredSurvey
import app.persistence.Database
import app.storage.BoardStore
import app.util2.toZonedDateTime
import java.time.Instant
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import kotlin.random.Random
import kotlin.time.Duration

class SurveysRepositoryImpl(
    private val scope: CoroutineScope,
    @SurveysSpecific internal val moshi: Lazy<Moshi>,
    private val database: Database,
    private val databaseOperationQueue: BoardStore,
    appInfo: AppInfo,
    private val remoteConfig: RemoteConfigRepository,
    internal val analytics: AnalyticsTracker,
) : SurveysRepository {

    /**
     * A version name that fails to parse is logged and replaced by the minimum version, so
     * platform filtering still has a value to compare against.
     */
    internal val appVersion = try {
        Survey.Platform.Version.fromString(appInfo.versionName)
    } catch (e: IllegalArgumentException) {
        e.logThrowable()
        Survey.Platform.Version.min
    }

    /**
     * Re-runs the query on IO whenever the result table changes and emits the whole list each
     * time.
     */
    override val surveyResults = database.analyticsStore.selectAll { id, surveyId, surveyTrigger, triggerTime, surveyResult ->
        SurveyResult(id, surveyId, surveyTrigger, triggerTime, surveyResult)
    }
        .asFlow()
        .map { it.executeAsList() }
        .flowOn(IO)

    /**
     * Parsing and platform filtering are shared eagerly on Default with replay 1, so
     * getSurveyForTrigger's first() gets the latest list. This property sits after appVersion and
     * moshi, which the collectors read.
     */
    override val surveys = RemoteSurveysFlow(
        remoteConfig.surveysJsonFlow,
        this
    ).run {
        SurveysByPlatformFlow(this, this@SurveysRepositoryImpl)
    }.shareIn(
        scope = scope + Default,
        Eagerly,
        replay = 1
    )

    /**
     * These are the strings matched against each survey's triggers and stored with its results.
     */
    private val SurveyTrigger.constant
        get() = when (this) {
            SurveyTrigger.WorkedWithBoard -> "worked-with-board"
            SurveyTrigger.WorkedWithBoardUnderAccount -> "worked-with-board-under-account"
            SurveyTrigger.DeveloperSettings -> "developer-settings"
        }

    /**
     * The sequence is lazy, so surveys after the first one that passes are never rolled or
     * recorded as skipped.
     */
    private suspend fun getSurveyForTrigger(trigger: SurveyTrigger): TriggeredSurvey? = withContext(Default) {
        val now = LocalDateTime.now()
        val lastSurveyDatetime =
            database.analyticsStore.getLatestSurveyDate(SurveyPromptResult.Skipped).executeAsOneOrNull()

        // Counts calendar days, so a date stored three days before today gives 3 whatever the time
        // of day. Null means no stored date, and every survey then passes the gap filter.
        val lastSurveyDays = lastSurveyDatetime
            ?.toZonedDateTime()
            ?.toLocalDate()
            ?.until(now, ChronoUnit.DAYS)

        surveys.first()
            .asSequence()
            .filter { trigger.constant in it.triggers }
            .filter {
                val deadline = it.expirationDate.toEpochMilli()
                val now = System.currentTimeMillis()
                deadline > now
            }
            .filter { lastSurveyDays == null || lastSurveyDays >= it.minDaysSinceLastSurvey }
            .filterNot { database.analyticsStore.checkSurveyResultExists(surveyId = it.id).executeAsOne() }
            .filter {
                // Surveys that lose the probability roll are recorded as skipped
                if (DEBUG || Random.nextDouble() < it.probability) {
                    true
                } else {
                    // A losing survey gets a stored result, which the result-exists filter above
                    // checks on later calls.
                    analytics.trackSurveyStatus(it.id, SkippedState.Skipped)
                    database.analyticsStore.insertSurveyResult(
                        surveyId = it.id,
                        surveyTrigger = trigger.constant,
                        triggerTime = Instant.now(),
                        result = SurveyPromptResult.Skipped
                    )
                    false
                }
            }.firstOrNull()
            ?.toTriggeredSurvey(trigger)
    }

    /**
     * Shape of the remote JSON; only its surveys list is read.
     */
    data class SurveysJson(val surveys: List<Survey>)

    override suspend fun deleteAllSurveyResults() {
        databaseOperationQueue.enqueue(SurveyResultsClearOperation(0))
    }

    override suspend fun deleteSurveyResult(id: Long) {
        databaseOperationQueue.enqueue(SurveyResultDeleteOperation(id))
    }

    /**
     * A 30-second session against a one-minute configured wait returns null before any survey is
     * checked.
     */
    override suspend fun getSurveyForBoardViewed(sessionTime: Duration, underUserAccount: Boolean): TriggeredSurvey? {
        val timeBeforePrompt = remoteConfig.configFlow.first()
        if (sessionTime < timeBeforePrompt) return null
        return getSurveyForTrigger(
            if (underUserAccount) SurveyTrigger.WorkedWithBoardUnderAccount else {
                SurveyTrigger.WorkedWithBoard
            }
        )
    }

    /**
     * Returns at once, and the insert runs later in the repository scope.
     */
    fun onSurveyPrompted(result: SurveyPromptAction) {

        scope.launch(Default) {
            with(database.analyticsStore) {
                insertSurveyResult(
                    surveyId = result.survey.id,
                    surveyTrigger = result.survey.trigger.constant,
                    triggerTime = Instant.now(),
                    result = when (result) {
                        is SurveyCanceled -> SurveyPromptResult.Canceled
                        is SurveyDeclined -> SurveyPromptResult.Declined
                        is SurveyShown -> SurveyPromptResult.SurveyShown
                    }
                )
            }
        }
    }

    companion object {
        /**
         * When true, the probability roll is bypassed.
         */
        private const val DEBUG = false
    }
}
