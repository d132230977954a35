/*
 * Handles a choice made in the text tools popup: case 0 handles a typeface and any other caseIndex
 * handles a list style. For a typeface, it logs a change event from the currently selected font to
 * the chosen one, queuing the event if no tracker exists yet. It then passes the matching style
 * item to the view's typeface callback. For a list style, it converts the item name to a bullet
 * style, passes the mapped style to the list-mode callback and records the change. The flag picks
 * the menu or button variant for analytics.
 */
package app.noteeditor

import analytics.AnalyticsService
import app.analytics.BulletStyle
import app.analytics.ButtonStyle
import app.analytics.ButtonVariant
import analytics.PendingAnalyticsEvent
import com.quaranix.postit.feature.noteeditor.PopupButton
import com.quaranix.postit.feature.noteeditor.TextToolsView

class TextToolsCallback(
    private val textToolsView: TextToolsView,
    private val caseIndex: Int
) : (NoteListItem, Boolean) -> Unit {

    override fun invoke(item: NoteListItem, isMenuContext: Boolean) {
        when (caseIndex) {
            0 -> {
                val font = item
                val noteEditorAnalytics = textToolsView.dependencies.analytics
                val currentSelectedButton = textToolsView.binding.popupButton as PopupButton

                // The popup's current selection supplies the "from" name before the new choice is
                // applied.
                val selectedFontButton = currentSelectedButton.selectedItem

                val fromFont = selectedFontButton.itemName
                val toFont = font.itemName

                val eventButtonType = if (isMenuContext) ButtonVariant.MENU else ButtonVariant.BUTTON

                val analytics = noteEditorAnalytics as AnalyticsService
                run track@{
                    // If tracking is off, the event is dropped and the typeface is still applied
                    // below.
                    if (analytics.trackingEnabled == false) return@track
                    val tracker = analytics.tracker ?: synchronized(analytics.lock) {
                        // Checked again under the lock, because another thread may have changed
                        // tracking or set the tracker meanwhile.
                        if (analytics.trackingEnabled == false) return@track
                        analytics.tracker ?: run {
                            // The tracker is not ready yet, so the event is queued for later.
                            analytics.pendingEvents.add(
                                PendingAnalyticsEvent(IllegalArgumentException(), fromFont, toFont, eventButtonType, 0)
                            )
                            return@track
                        }
                    }
                    val method = when (eventButtonType) {
                        ButtonVariant.BUTTON -> "button"
                        ButtonVariant.MENU -> "menu"
                    }
                    hn.j0_2.C(
                        tracker,
                        "NoteEditor-ChangedTypeface",
                        "from" to fromFont,
                        "to" to toFont,
                        "method" to method
                    )
                }

                val onTypefaceSelected = textToolsView.onTypefaceSelected
                // Items are matched by exact name. With no match, the callback is not called and
                // only the analytics event is produced.
                val firstOrNull = textToolsView.styleItems.firstOrNull { it.typefaceName == font.itemName }
                if (firstOrNull != null) {
                    onTypefaceSelected.invoke(firstOrNull)
                }
            }

            else -> {
                val value = item
                // valueOf throws IllegalArgumentException when the item name is not a constant
                // name of the enum.
                val listStyle = BulletStyle.valueOf(value.itemName)
                val onListModeChanged = textToolsView.onListModeChanged
                // When the map has no entry for the style, the callback receives null.
                onListModeChanged.invoke(textToolsView.listTypes[listStyle]?.style)
                val analytics = textToolsView.dependencies.analytics
                val buttonStyle = if (isMenuContext) ButtonStyle.MENU else ButtonStyle.BUTTON
                (analytics as AnalyticsService).trackNoteEditorChangedList(listStyle, buttonStyle)
            }
        }
    }
}
