/*
 * Parcelable decoration for one capture, bundling its folder ID, analytics data, a transition name
 * and visible rect, plus a board ID that may be null and a board target.
 */
package app.navigation

import android.graphics.Rect
import android.os.Parcelable
import app.analytics.CaptureAnalyticsData
import app.geo.FolderId
import app.geo.ItemId
import kotlinx.parcelize.Parcelize

@Parcelize
data class Capture(
    val captureUuid: FolderId,
    val analytics: CaptureAnalyticsData,
    val transitionName: String,
    val globalVisibleRect: Rect,
    override val boardUuid: ItemId?,
    override val captureContext: BoardTarget,
) : Decoration(), Parcelable
