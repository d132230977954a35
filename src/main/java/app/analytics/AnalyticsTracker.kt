/*
 * Forwards the app's analytics events to an AnalyticsTracker2 backend. That backend is created
 * only when setEnabled(true) is first called. Every public track or log method wraps its event in
 * a block and hands it to runOrBlock. Before that first enable, those blocks wait in pendingBlocks
 * under lock and are replayed in call order. While enabled is false, they are dropped. Enabling
 * also sets the DeviceType and Density properties and logs an app-info event before any queued
 * block runs.
 */
package app.analytics

import android.content.ComponentName
import android.content.Context
import app.content.DeviceInfo
import app.content.ContentScaleMode
import app.content.NoteColor
import app.geo.ItemId
import app.geo.SizeClass
import app.geo.TextAlignment
import app.network2.NetworkClient
import app.tracking.logEventWith
import app.ui.util.BooleanStrings
import app.ui.util.BooleanStrings.Companion.booleanToYesNo
import info.AppInfo
import javax.inject.Provider
import timber.log.Timber
import java.util.ArrayList
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Receives the context, app info, backend provider and auto-logger that setEnabled uses.
 * networking is a plain constructor parameter, so it is not kept as a property. facebookAutoLogger
 * is told the new value on every setEnabled call.
 */
class AnalyticsTracker(
    val context: Context,
    private val appInfo: AppInfo,
    networking: NetworkClient,
    private val analyticsImplementation: Provider<AnalyticsTracker2>,
    private val facebookAutoLogger: Placeholder
): SharingAnalytics {

    /**
     * Stays null until the first addObserver call. After that, removeObserver can read it without
     * taking the lock.
     */
    @Volatile
    var observers: CopyOnWriteArrayList<AnalyticsObserver>? = null

    /**
     * Has three states. null means not decided yet, and events queue. true means events run, or
     * queue until the backend exists. false means runOrBlock returns at once and the event is
     * lost.
     */
    @Volatile
    internal var enabled: Boolean? = null
    /**
     * Guards creation of the backend, every access to pendingBlocks that happens in this class,
     * and lazy creation of the observers list.
     */
    internal val lock = Any()
    /**
     * Written once, inside lock, at the end of the first enabling setEnabled call. Before that,
     * runOrBlock reads it without the lock on its fast path.
     */
    internal var analytics: AnalyticsTracker2? = null
    /**
     * Blocks queued while the backend does not exist yet, kept in call order. They are replayed
     * once and then replaced by an empty list.
     */
    internal var pendingBlocks = ArrayList<(AnalyticsTracker2) -> Unit>()

    // Runs the block right away, queues it until analytics is set up, or drops it when analytics is disabled
    private inline fun runOrBlock(crossinline block: (AnalyticsTracker2) -> Unit) {
        // Fast path without the lock, so disabled tracking costs one volatile read.
        if (enabled == false) return
        // Only a null backend makes the caller take the lock. Once the backend exists, the block
        // runs without any locking.
        val current = this.analytics ?: synchronized(lock) {
            // Checked again under the lock because setEnabled may have stored false after the
            // unlocked check.
            if (enabled == false) return
            // Read again under the lock. If setEnabled published the backend in the meantime, the
            // block runs now instead of being queued.
            this.analytics ?: run {
                // Remembers where the deferred block was queued
                val origin = IllegalArgumentException()
                // The block is crossinline so that it can be captured in this wrapper lambda. The
                // wrapper then runs later, inside setEnabled.
                pendingBlocks.add { deferred ->
                    try {
                        block(deferred)
                    } catch (t: Throwable) {
                        // The queued call's origin is attached, so a failure during replay shows
                        // both the replay stack and the caller that queued the event.
                        t.addSuppressed(origin)
                        throw t
                    }
                }
                // This is a non-local return out of runOrBlock, which works because synchronized
                // and run are inline. Without it, the block would also run at the end with no
                // backend.
                return
            }
        }
        // The block runs outside the lock, so a slow backend call does not hold up other threads'
        // queueing or setEnabled.
        block(current)
    }

    /**
     * Only the first call with true creates the backend. Later true calls find analytics set and
     * return. A false call leaves any existing backend and any queued blocks in place, and
     * runOrBlock then drops new events. If false comes before any true, the queued blocks stay
     * until a later true replays them.
     */
    fun setEnabled(value: Boolean) {
        // Called before the duplicate check, so the auto-logger is updated even when this
        // tracker's state does not change.
        facebookAutoLogger.setEnabled(value)
        // Repeating the current value does nothing further. For example, calling true twice
        // creates one backend.
        if (enabled == value)
            return

        // Stored before taking the lock, so callers on runOrBlock's unlocked path see a false
        // value immediately.
        enabled = value
        synchronized(lock) {
            // Returning here keeps the first backend for the object's whole life and never builds
            // a second one.
            if (!value || analytics != null)
                return

            // The provider is asked once, because this code is reached at most once under the
            // check above.
            val analyticsImpl = analyticsImplementation.get()
            val analytics = AnalyticsTracker2(this, analyticsImpl)
            analyticsImpl.setProperty("DeviceType",
                when {
                    // Chrome OS is tested first, so a Chromebook is reported as "chromebook" even
                    // when isTablet would also be true.
                    DeviceInfo.isChromeOs -> "chromebook"
                    ScreenUtils.isTablet(context) -> "tablet"
                    else -> "phone"
                }
            )
            val dpi = context.resources.displayMetrics.densityDpi
            // Known densities map to their bucket names, and anything else is reported by its
            // number. For example, 420 gives "xxhdpi", 213 gives "hdpi", and 210 gives "210dpi".
            val densityName = when (dpi) {
                120 -> "ldpi"
                160, 140 -> "mdpi"
                180, 200, 240, 220, 213 -> "hdpi"
                300, 280, 260, 320 -> "xhdpi"
                360, 340, 400, 420, 450, 440, 480 -> "xxhdpi"
                560, 640, 600 -> "xxxhdpi"
                else -> "${dpi}dpi"
            }
            analyticsImpl.setProperty("Density", densityName)
            // Logged directly on the new backend before the replay, so it precedes every queued
            // event.
            analytics.logEventWith("Technical-AppInfo",
                "versionCode" to appInfo.versionCode,
                "revision" to appInfo.revision
            )

            // Queued blocks replay in the order runOrBlock added them, on the new backend, while
            // the lock is still held.
            if (pendingBlocks.isNotEmpty()) {
                Timber.v("Executing %d pending analytics blocks", pendingBlocks.size)
                // An exception from one replayed block is logged and skipped, so the remaining
                // blocks still run and this.analytics is set below.
                pendingBlocks.forEach { push ->
                    try {
                        push(analytics)
                    } catch (e: Exception) {
                        Timber.e(e, "Pending analytics block failed")
                    }
                }
            }
            // Replacing the list rather than keeping it stops a later path from replaying the same
            // blocks a second time.
            pendingBlocks = ArrayList() // Only do this once
            // Published only after the replay. A concurrent runOrBlock still sees null, waits on
            // the lock, and then finds the backend set. Its event therefore lands after every
            // queued one.
            this.analytics = analytics
        }
    }

    /**
     * Creating the list under the lock stops two concurrent first calls from each building a list
     * and one of them losing its observer.
     */
    fun addObserver(observer: AnalyticsObserver) {
        synchronized(lock) {
            (observers ?: CopyOnWriteArrayList<AnalyticsObserver>().also { observers = it }).add(observer)
        }
    }

    /**
     * Does nothing when no observer was ever added, because the list is still null.
     */
    fun removeObserver(observer: AnalyticsObserver) {
        observers?.remove(observer)
    }

    fun trackEvent(event: AnalyticsEvent) {
        // Runs at call time on the caller's thread, even if the event is later queued or dropped.
        event.validate()

        runOrBlock {
            it.logEvent(event.name, event.attributes)
        }
    }

    fun trackUserAccountLogin(result: AuthResult) {
        runOrBlock {
            when (result) {
                AuthResult.Success -> it.logEvent("UserAccountLoginSuccess")
                AuthResult.Failure -> it.logEvent("UserAccountLoginFailed")
                AuthResult.Cancelled -> it.logEvent("UserAccountLoginCancelled")
            }
        }
    }

    fun trackUserAccountLoginInitiated() {
        runOrBlock {
            it.logEvent("UserAccountLoginInitiated")
        }
    }

    fun trackUserAccountSignUpStart(screen: AnalyticsScreen) {
        runOrBlock {
            when (screen) {
                AnalyticsScreen.IntroPopup -> it.logEvent("UserAccountSignUpStartFromIntroPopup")
                AnalyticsScreen.CloudSyncIntro -> it.logEvent("UserAccountSignUpStartFromCloudSyncIntro")
                AnalyticsScreen.Settings -> it.logEvent("UserAccountSignUpStartFromSettings")
            }
        }
    }

    fun trackUserAccountLogout(source: LogoutSource) {
        runOrBlock {
            when (source) {
                LogoutSource.Profile -> it.logEvent("UserAccountLogoutFromProfile")
                LogoutSource.PasswordEdit -> it.logEvent("UserAccountLogoutFromPasswordEdit")
                LogoutSource.TokenUpdateFailed -> it.logEvent("UserAccountLogoutFromTokenUpdateFailed")
            }
        }
    }

    fun trackUserAccountIntroPopupSkipped() {
        runOrBlock {
            it.logEvent("UserAccountIntroPopupSkipped")
        }
    }

    fun trackUserProfileInfoEdited(type: ProfileInfoType) {
        runOrBlock {
            when (type) {
                ProfileInfoType.Password -> it.logEvent("UserProfileInfoEditedPassword")
                ProfileInfoType.Avatar -> it.logEvent("UserProfileInfoEditedAvatar")
                ProfileInfoType.Names -> it.logEvent("UserProfileInfoEditedNames")
            }
        }
    }

    fun trackNoteColorChanged(noteColor: NoteColorEvent) {
        runOrBlock {
            // The subtype picks the property name. For Default, a null color sets that property to
            // null. FavoriteNoteColor always has a color.
            val source = when(noteColor) {
                is NoteColorEvent.Default -> "selectedDefaultNoteColor"
                is FavoriteNoteColor -> "favoriteNoteColor"
            }
            // The value is set on the backend's delegate, which is cast to AnalyticsTracker2,
            // rather than logged as an event.
            val color = when(noteColor) {
                is NoteColorEvent.Default -> noteColor.color?.let(NoteColor::toDebugString)
                is FavoriteNoteColor -> noteColor.color.toDebugString()
            }
            (it.delegate as AnalyticsTracker2).setProperty(source, color)
        }
    }

    /**
     * Inside the block, enabled is this parameter, which shadows the field. The same holds in the
     * settings toggles further down.
     */
    fun trackLogAnalyticsChange(enabled: Boolean) {
        runOrBlock {
            it.logEventWith("Settings-LogAnalyticsChange",
                "value" to if (enabled) "on" else "off"
            )
        }
    }

    /**
     * Ends the timing begun by trackShareBoardSelected and adds the share's attributes. With no
     * chosen app, method and packageName are null. A separate count event follows.
     */
    fun trackSharingCompleted(type: ExportObject, format: String?, chosenApp: ComponentName?) {
        runOrBlock {
            it.endEvent("Sharing-Completed",
                mapOf(
                    "object" to type.constant,
                    "format" to format,
                    "method" to chosenApp?.flattenToShortString(),
                    "packageName" to chosenApp?.packageName
                )
            )
            it.logEvent("Sharing-Completed-Count")
        }
    }

    fun trackManualOcrTapped(context: Corners) {
        runOrBlock {
            val name = when (context) {
                Corners.Board -> "Board-ManualOCRTapped"
                Corners.Details -> "NoteDetails-ManualOCRTapped"
                Corners.Retry -> "NoteDetails-ManualOCRRetryTapped"
            }
            it.logEvent(name)
        }
    }

    /** A group's title note was taken off (the group has no title note any more). */
    fun trackTitleNoteDetach() {
        runOrBlock {
            it.logEvent("TitleNote-Detach")
        }
    }

    /** A note became the title of a group that had none; [text] is where its text comes from. */
    fun trackTitleNoteAttach(text: CaptureSource) {
        runOrBlock {
            it.logEventWith("TitleNote-Attach", "text" to BooleanStrings.sourceToString(text))
        }
    }

    /** A note replaced a group's title note; [text] is where its text comes from. */
    fun trackTitleNoteReplace(text: CaptureSource) {
        runOrBlock {
            it.logEventWith("TitleNote-Replace", "text" to BooleanStrings.sourceToString(text))
        }
    }

    fun trackSelectPen(penColor: String?) {
        runOrBlock {
            it.logEventWith("NoteEditor-SelectPen", "penColor" to penColor)
        }
    }

    /**
     * Only the implicit and explicit results need the size details.
     */
    fun trackResize(
        result: CancelAction,
        fromSize: SizeClass?,
        toSize: SizeClass?,
        scaleMode: ContentScaleMode?,
        sizeChangeCount: Int?
    ) {
        runOrBlock {
            when (result) {
                CancelAction.Performed -> {
                    it.logEventWith("NoteEditor-Resize", "result" to BooleanStrings.actionToString(result))
                }
                // Implicit and Explicit require all four nullable arguments. A null one throws
                // IllegalArgumentException inside the block. The exception reaches the caller when
                // run directly, or is logged by setEnabled's replay when queued.
                CancelAction.Implicit,
                CancelAction.Explicit -> {
                    // fromSize and toSize are smart-cast after requireNotNull. The action joins
                    // their labels, so labels A and B give "A → B".
                    it.logEventWith("NoteEditor-Resize",
                        "result" to BooleanStrings.actionToString(result),
                        "fromSize" to requireNotNull(fromSize).label,
                        "toSize" to requireNotNull(toSize).label,
                        "scaleMode" to BooleanStrings.fitToString(requireNotNull(scaleMode)),
                        "action" to fromSize.label + " → " + toSize.label,
                        "sizeChangeCount" to requireNotNull(sizeChangeCount).toString()
                    )
                }
                // Like Performed, this logs only the result.
                CancelAction.NotPerformed -> {
                    it.logEventWith("NoteEditor-Resize", "result" to BooleanStrings.actionToString(result))
                }
            }
        }
    }

    fun trackRedo(method: String?) {
        runOrBlock {
            it.logEventWith("NoteEditor-Redo", "source" to method)
        }
    }

    fun trackEasterEgg(location: String?) {
        runOrBlock {
            it.logEventWith("EasterEgg",
                "type" to "confetti",
                "source" to location
            )
        }
    }

    /**
     * finalAttempt is sent as the yes/no text from booleanToYesNo rather than as a Boolean.
     */
    override fun trackTrelloTokenMigration(result: String, finalAttempt: Boolean) {
        runOrBlock {
            it.logEventWith("Technical-TrelloTokenMigration",
                "result" to result,
                "finalAttempt" to finalAttempt.booleanToYesNo()
            )
        }
    }

    /**
     * This and the two following methods differ only in the event name they pass to
     * logAuthHijacked.
     */
    fun trackTrelloAuthHijacked(components: List<ComponentName>) = logAuthHijacked("Technical-TrelloAuthHijacked", components)

    fun trackMiroAuthHijacked(components: List<ComponentName>) = logAuthHijacked("Technical-MiroAuthHijacked", components)

    /** Lucid's sign-in. */
    fun authHijacked(components: List<ComponentName>) = logAuthHijacked("Technical-LucidAuthHijacked", components)

    /** Other apps could open a sign-in page: one [event] per such app's component; an empty list logs nothing. */
    private fun logAuthHijacked(event: String, components: List<ComponentName>) {
        runOrBlock {
            for (component in components) {
                it.logEventWith(event, "component" to component.flattenToShortString())
            }
        }
    }

    /**
     * The Trello, Lucid and Miro linking methods log the same two attributes under their own event
     * names.
     */
    override fun trackTrelloLinking(result: AuthResult, view: ExportState) {
        runOrBlock {
            it.logEventWith("GalbeVel-TrelloLinkingComplete",
                "result" to BooleanStrings.resultToString(result),
                "view" to BooleanStrings.targetToString(view)
            )
        }
    }

    override fun trackLucidLinking(result: AuthResult, view: ExportState) {
        runOrBlock {
            it.logEventWith("GalbeVel-LucidLinkingComplete",
                "result" to BooleanStrings.resultToString(result),
                "view" to BooleanStrings.targetToString(view)
            )
        }
    }

    /** How the Miro export's OCR prompt was answered. */
    fun trackMiroOcrResult(result: State) {
        runOrBlock { it.logEventWith("Sharing-Miro-OCR", "result" to result.name.lowercase()) }
    }

    /** How the Lucid export's OCR prompt was answered. */
    fun trackLucidOcrResult(result: State) {
        runOrBlock { it.logEventWith("Sharing-Lucid-OCR", "result" to result.name.lowercase()) }
    }

    /** The exported Miro board was opened, or its link shared, from the Miro export's last step. */
    fun trackMiroBoardOpened() = runOrBlock(EventAppender(IllegalArgumentException(), 20))

    /**
     * These export methods pass a prebuilt object instead of a lambda. runOrBlock accepts it
     * because it is callable with an AnalyticsTracker2. The exception inside it is created at call
     * time, on the caller's stack.
     */
    fun trackMiroLinkShared() = runOrBlock(EventAppender(IllegalArgumentException(), 21))

    /** The same two for the Lucid export's last step. */
    fun trackLucidBoardOpened() = runOrBlock(EventAppender(IllegalArgumentException(), 17))

    /**
     * Like the Miro pair, this builds a new object per call and queues or runs it exactly like a
     * lambda.
     */
    fun trackLucidLinkShared() = runOrBlock(EventAppender(IllegalArgumentException(), 18))

    /** The Lucid export's review of the notes went on to the next step. */
    fun trackLucidReviewCompleted(noteCount: Int, emptyNoteCount: Int, textNoteCount: Int, editedNoteCount: Int) =
        runOrBlock(ResultKeyDestination(IllegalArgumentException(), noteCount, emptyNoteCount, textNoteCount, editedNoteCount))

    /**
     * Logs the same result and view mapping as the Trello and Lucid linking methods above.
     */
    override fun trackMiroLinking(result: AuthResult, view: ExportState) {
        runOrBlock {
            it.logEventWith("GalbeVel-MiroLinkingComplete",
                "result" to BooleanStrings.resultToString(result),
                "view" to BooleanStrings.targetToString(view)
            )
        }
    }

    fun trackNoteEditorChangedList(type: BulletStyle, method: ButtonStyle) {
        runOrBlock {
            it.logEventWith("NoteEditor-ChangedList",
                "listType" to BooleanStrings.listStyleToString(type),
                "method" to when (method) {
                    ButtonStyle.Buttons -> "button"
                    ButtonStyle.Keyboard -> "keyboard"
                    ButtonStyle.PopupMenu -> "menu"
                }
            )
        }
    }

    /**
     * The count is logged at once, and then a timer starts under the event name that
     * trackSharingCompleted later ends.
     */
    fun trackShareBoardSelected(type: ExportObject, count: Int) {
        runOrBlock {
            it.logEventWith("Sharing-ShareBoardSelected", "count" to count)
            // Selecting a board share starts timing the Sharing-Completed event, which
            // trackSharingCompleted ends with the share's attributes.
            it.startTiming("Sharing-Completed")
        }
    }

    /**
     * Ends the timed preview event with the capture properties. A plain count event follows,
     * without attributes.
     */
    fun trackCapturingPreview(data: CaptureAnalyticsData) {
        runOrBlock {
            it.endEvent("Capturing-Preview", BooleanStrings.captureProperties(data))
            it.logEvent("Capturing-Preview-Count")
        }
    }

    /** The capture preview was left to retake the capture (kind 2 of CaptureEventAppender). */
    override fun logRetakeCapture(data: CaptureAnalyticsData) {
        runOrBlock {
            it.logEvent("Capturing-Retake", BooleanStrings.captureProperties(data))
        }
    }

    fun trackOcrOnboardingShown(choice: OcrOnboardingChoice) {
        runOrBlock {
            it.logEventWith("OCROnboarding-Shown", "result" to when (choice) {
                OcrOnboardingChoice.Enabled -> "enabled"
                OcrOnboardingChoice.NotNow -> "notNow"
                OcrOnboardingChoice.Cancelled -> "cancelled"
            })
        }
    }

    fun trackExportPerformOcr(choice: ResolutionInfo) {
        runOrBlock {
            it.logEventWith("Export-PerformOCRForMissingNotes", "result" to when (choice) {
                ResolutionInfo.Accepted -> "yes"
                ResolutionInfo.Declined -> "no"
                ResolutionInfo.Cancelled -> "cancelled"
            })
        }
    }

    fun trackOcrApprovalShown(result: CaptureCallback) {
        runOrBlock {
            it.logEventWith("OCRApproval-Shown", "result" to when (result) {
                CaptureCallback.Approved -> "approved"
                CaptureCallback.NotNow -> "notNow"
                CaptureCallback.Cancelled -> "cancelled"
            })
        }
    }

    fun trackFaqTapped(source: FaqSource) {
        runOrBlock {
            val initiatedFrom = when (source) {
                FaqSource.Settings -> "settings"
                FaqSource.HowOcrWorks -> "howOcrWorks"
            }
            it.logEventWith("FAQTapped", "initiatedFrom" to initiatedFrom)
        }
    }

    /**
     * Ends the timing for the completed-capture info and then logs one count event per SizeClass
     * value. A size class missing from sizeClasses logs a count of 0.
     */
    override fun trackCapturingCompleted(captureInfo: CaptureAnalyticsData) {
        runOrBlock {
            it.endEvent("Capturing-CompletedInfo", BooleanStrings.captureProperties(captureInfo))
            for (sizeClass in SizeClass.values()) {
                it.logEventWith("Capturing-CompletedInfo-${sizeClass.label}",
                    "count" to (captureInfo.sizeClasses[sizeClass] ?: 0)
                )
            }
            // The demo capture source is checked by reference and logs only the demo event. Every
            // other source also gets the count, changes and note-count events.
            if (captureInfo.source === CaptureMode.DEMO) {
                it.logEvent("Capturing-Completed-Demo", BooleanStrings.manAssistProperties(captureInfo))
            } else {
                it.logEvent("Capturing-CompletedInfo-Count", BooleanStrings.captureProperties(captureInfo))
                it.logEvent("Capturing-CompletedChanges", BooleanStrings.manAssistProperties(captureInfo))

                // 0 notes logs FakedCapture and 1 logs SingleNote. Any other count logs MultiNote
                // plus an event named after its bucket. For example, 5 notes logs MultiNote with
                // capturedNotes set to that bucket, then Capturing-Completed-<bucket>.
                when (captureInfo.noteCount) {
                    0 -> it.logEvent("Capturing-Completed-FakedCapture", BooleanStrings.manAssistProperties(captureInfo))
                    1 -> it.logEvent("Capturing-Completed-SingleNote", BooleanStrings.captureProperties(captureInfo))
                    else -> {
                        it.logEventWith("Capturing-Completed-MultiNote",
                            "capturedNotes" to BooleanStrings.noteCountBucket(captureInfo)
                        )
                        it.logEvent("Capturing-Completed-${BooleanStrings.noteCountBucket(captureInfo)}", BooleanStrings.captureProperties(captureInfo))
                    }
                }
            }
        }
    }

    fun trackUserAccountDeleteInitiated() {
        runOrBlock {
            it.logEvent("DeleteAccountInitiated")
        }
    }

    fun trackUserAccountDeleteCancelled() {
        runOrBlock {
            it.logEvent("DeleteAccountCancelled")
        }
    }

    fun trackDeleteAccountSubmitted(reason: String, additionalComments: String?) {
        runOrBlock {
            it.logEventWith("DeleteAccountSubmitted", "reason" to reason, "additionalComments" to additionalComments)
        }
    }

    fun trackDeleteAccountFailed() {
        runOrBlock {
            it.logEvent("DeleteAccountFailed")
        }
    }

    override fun trackEngineeringMode() {
        runOrBlock {
            it.logEvent("Technical-EngineeringModeEnabled")
        }
    }

    override fun trackSettingsSyncAcrossDevicesToggle(enabled: Boolean) {
        runOrBlock {
            it.logEventWith("Settings-SyncAcrossDevicesToggled", "enabled" to enabled.toString())
        }
    }

    override fun trackSettingsSyncOnWifiOnly(enabled: Boolean) {
        runOrBlock {
            it.logEventWith("Settings-SyncOnWifiOnlyToggled", "enabled" to enabled.toString())
        }
    }

    override fun onAutomaticOcrToggled(enabled: Boolean) {
        runOrBlock {
            it.logEventWith("Settings-AutomaticOcrToggled", "enabled" to enabled.toString())
        }
    }

    override fun onPreserveOcrLineBreaksToggled(enabled: Boolean) {
        runOrBlock {
            it.logEventWith("Settings-PreserveOcrLineBreaksToggled", "enabled" to enabled.toString())
        }
    }

    override fun onPreserveOcrCaseToggled(enabled: Boolean) {
        runOrBlock {
            it.logEventWith("Settings-PreserveOcrCaseToggled", "enabled" to enabled.toString())
        }
    }

    fun trackBoardEmptyGroupCreated(from: ImageOrientation) {
        runOrBlock {
            val menu = when (from) {
                ImageOrientation.ContextMenu -> "long-press"
                ImageOrientation.Menu -> "menu"
            }
            it.logEventWith("Board-EmptyGroupCreated",
                "from" to menu
            )
        }
    }

    fun trackReviewRequested() {
        runOrBlock {
            it.logEvent("FeedbackLoops-ReviewRequested")
        }
    }

    fun trackOcrComplete(noteCount: Int, recognizedCount: Int, retry: Boolean) {
        runOrBlock {
            it.logEventWith("OCR-Completed",
                "noteCount" to noteCount,
                "recognizedCount" to recognizedCount,
                "retry" to retry
            )
        }
    }

    /**
     * errorCode is always -1 here, and a null error is sent as "unknown".
     */
    fun trackOcrFailed(error: String?, noteCount: Int, statusCode: Int) {
        runOrBlock {
            it.logEventWith("OCR-Failed",
                "noteCount" to noteCount,
                "statusCode" to statusCode,
                "errorCode" to -1,
                "errorMessage" to (error ?: "unknown")
            )
        }
    }

    fun appLanguage(locale: String) {
        runOrBlock {
            it.logEventWith("AppLanguage",
                "locale" to locale
            )
        }
    }

    fun trackOpenApp(caller: String) {
        runOrBlock {
            it.logEventWith("OpenApp",
                "caller" to caller
            )
        }
    }

    fun trackWidgetInstalled(type: String) {
        runOrBlock {
            it.logEventWith("Widget-Installed",
                "type" to type
            )
        }
    }

    fun trackSurveyStatus(surveyId: String, skippedState: SkippedState) {
        runOrBlock {
            val status = when (skippedState) {
                SkippedState.Shown -> "shown"
                SkippedState.Skipped -> "skipped"
                SkippedState.UserDeclined -> "userDeclined"
            }
            // Survey id and status are joined by a hyphen. For example, survey "s1" with Skipped
            // gives "s1-skipped".
            it.logEventWith("Survey-ClientStatus", "status" to surveyId+"-"+status)
        }
    }

    /** Starts timing [eventName]; the event logged later under the same name carries the duration. */
    fun startTiming(eventName: String) {
        runOrBlock { it.startTiming(eventName) }
    }

    /**
     * params is spread through unchanged. Calling with no pairs logs the bare event.
     */
    fun logEvent(eventId: String, vararg params: Pair<String, Any?>) {
        runOrBlock { it.logEventWith(eventId, *params) }
    }

    override fun logProductTapped(productId: String) {
        runOrBlock { it.logEventWith("ProductListing-ProductTapped", "productId" to productId) }
    }

    override fun logRetailerTapped(productId: String, retailerId: String) {
        runOrBlock { it.logEventWith("ProductListing-RetailerTapped", "productId" to productId, "retailerId" to retailerId) }
    }

    override fun logContactTapped() {
        runOrBlock { it.logEventWith("ProductListing-ContactTapped") }
    }

    /** The note editor opened: times "NoteEditor-Completed" from here. */
    override fun logEditorOpened(boardUuid: ItemId?) {
        runOrBlock(EventAppender(IllegalArgumentException(), 23))
    }

    /** The chosen note colour, or "unchanged" when none or the default was chosen. */
    override fun logFinishNote(newColor: NoteColor?, defaultColor: NoteColor) {
        runOrBlock {
            // Compares with the default by reference (!==). Passing the default instance itself
            // gives "unchanged".
            it.logEventWith("NoteEditor-FinishNote",
                "noteColor" to if (newColor != null && newColor !== defaultColor) BooleanStrings.colorName(newColor) else "unchanged")
        }
    }

    override fun logEditNote(didResize: Boolean, didAddText: Boolean, didDraw: Boolean, didEditText: Boolean, didRotate: Boolean, didChangeColor: Boolean) {
        // Takes the same object-based route as the export methods, carrying the six edit flags
        // into the block.
        runOrBlock(EditNoteEventLogger(IllegalArgumentException(), didResize, didAddText, didDraw, didEditText, didRotate, didChangeColor))
    }

    override fun logTextInfo(alignment: TextAlignment, typeface: String, isMoved: Boolean, isRotated: Boolean, previousTypeface: String?, isDefaultTypeface: Boolean) {
        // Also object-based, carrying the text's alignment, typefaces and move or rotate flags
        // into the block.
        runOrBlock(NoteEditorTextEventLogger(IllegalArgumentException(), alignment, typeface, isMoved, isRotated, previousTypeface, isDefaultTypeface))
    }

    override fun logAddNote(noteColor: NoteColor, defaultColor: NoteColor, sizeClass: SizeClass, hasText: Boolean, hasDrawing: Boolean) {
        // Object-based as well: the note color, the default color, the size class and the text and
        // drawing flags travel in the block.
        runOrBlock(AddNoteEventAction(IllegalArgumentException(), noteColor, defaultColor, sizeClass, hasText, hasDrawing))
    }

    /** The editor's redo, by its source ("button"). */
    override fun logUndo(source: String?) = trackRedo(source)
}
