package app.analytics

import app.content.NoteColor
import app.geo.ItemId
import app.geo.SizeClass
import app.geo.TextAlignment

interface SharingAnalytics {

    /** A reviewed capture was saved (J8). */
    fun trackCapturingCompleted(captureInfo: CaptureAnalyticsData)

    fun logRetakeCapture(data: CaptureAnalyticsData)

    fun trackTrelloTokenMigration(state: String, isSuccess: Boolean)

    fun trackEngineeringMode()

    /** The sync options (J22): cloud sync, or syncing on Wi-Fi only, turned on or off. */
    fun trackSettingsSyncAcrossDevicesToggle(enabled: Boolean)

    fun trackSettingsSyncOnWifiOnly(enabled: Boolean)

    /** The OCR settings (J28): automatic transcription, kept line breaks or kept case turned on or off. */
    fun onAutomaticOcrToggled(enabled: Boolean)

    fun onPreserveOcrLineBreaksToggled(enabled: Boolean)

    fun onPreserveOcrCaseToggled(enabled: Boolean)

    /** The product store (J33): a product, a retailer's link or the contact card was tapped. */
    fun logProductTapped(productId: String)

    fun logRetailerTapped(productId: String, retailerId: String)

    fun logContactTapped()

    /** The note editor (J10): opened, finished, and what was edited or added. */
    fun logEditorOpened(boardUuid: ItemId?)

    fun logFinishNote(newColor: NoteColor?, defaultColor: NoteColor)

    fun logEditNote(didResize: Boolean, didAddText: Boolean, didDraw: Boolean, didEditText: Boolean, didRotate: Boolean, didChangeColor: Boolean)

    fun logTextInfo(alignment: TextAlignment, typeface: String, isMoved: Boolean, isRotated: Boolean, previousTypeface: String?, isDefaultTypeface: Boolean)

    fun logAddNote(noteColor: NoteColor, defaultColor: NoteColor, sizeClass: SizeClass, hasText: Boolean, hasDrawing: Boolean)

    fun logUndo(source: String?)

    /** An outside service's account was linked (Miro export, J16). */
    fun trackMiroLinking(result: AuthResult, view: ExportState)

    fun trackTrelloLinking(result: AuthResult, view: ExportState)

    fun trackLucidLinking(result: AuthResult, view: ExportState)

    companion object {
        @JvmStatic
        fun logMiroSharing(sharing: SharingAnalytics, result: SuccessState, teamCount: Int, boardType: String): Unit {
            val tracker = sharing as AnalyticsTracker
            when (result) {
                SuccessState.Success -> {}
                // Failure is logged or queued like success, and is sent as the "cancel" value
                // below.
                SuccessState.Failure -> {}
            }
            // enabled is checked before and again inside the lock, so an event can be dropped if
            // tracking is turned off while the tracker is still starting.
            if (tracker.enabled == false) return
            val analytics = tracker.analytics ?: synchronized(tracker.lock) {
                if (tracker.enabled == false) return
                // Tracker not ready yet: queue the event for later
                tracker.analytics ?: run {
                    // A queued event keeps its own exception, made here, to show where it was
                    // queued if it fails later.
                    tracker.pendingBlocks.add(RecordMapper(IllegalArgumentException(), result, teamCount, boardType))
                    return
                }
            }
            val eventPropertyMap = buildMap<String, Any>(3) {
                put("result", when (result) {
                    SuccessState.Success -> "success"
                    SuccessState.Failure -> "cancel"
                })
                put("teamCount", teamCount)
                put("boardType", boardType)
            }
            analytics.logEvent("Sharing-Miro-Completed", eventPropertyMap)
        }

        @JvmStatic
        fun startSharing(sharing: SharingAnalytics, cancelReason: CancelAction): Unit {
            (sharing as AnalyticsTracker).trackResize(cancelReason, null, null, null, null)
        }

        @JvmStatic
        fun logLucidSharing(sharing: SharingAnalytics, boardType: String): Unit {
            val tracker = sharing as AnalyticsTracker
            if (tracker.enabled == false) return
            val analyticsTracker = tracker.analytics ?: synchronized(tracker.lock) {
                if (tracker.enabled == false) return
                // Tracker not ready yet: queue the event for later
                tracker.analytics ?: run {
                    tracker.pendingBlocks.add(SingleValueEventAction(IllegalArgumentException(), boardType))
                    return
                }
            }
            // The map is sized for three entries, but only two are put.
            val eventPropertyMap = buildMap<String, Any>(3) {
                put("result", "success")
                put("boardType", boardType)
            }
            analyticsTracker.logEvent("Sharing-Lucid-Completed", eventPropertyMap)
        }
    }
}
