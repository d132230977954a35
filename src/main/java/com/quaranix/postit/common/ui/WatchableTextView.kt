/*
 * A text view that, on each text change, shows or hides a sibling view in its watcher's list item.
 * At index 0 it toggles the tertiary view; at any other index it toggles the secondary view and
 * re-runs auto layout. Null or blank text hides the view, and with no watcher nothing more
 * happens.
 */
package com.quaranix.postit.common.ui

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.textview.MaterialTextView
import app.ui2.IndexedListItem

internal class WatchableTextView(
    context: Context,
    attrs: AttributeSet?
) : MaterialTextView(context, attrs) {

    var watcher: IndexedListItem? = null

    override fun onTextChanged(
        text: CharSequence?,
        start: Int,
        lengthBefore: Int,
        lengthAfter: Int
    ) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)

        watcher?.run {
            when (index) {
                0 -> with(item.views) {
                    tertiaryView.visibility = if (text.isNullOrBlank()) GONE else VISIBLE
                }
                else -> with(item.views) {
                    secondaryView.visibility = if (text.isNullOrBlank()) GONE else VISIBLE
                    // Only this branch re-runs the item's auto layout after the visibility change.
                    item.applyAutoLayout()
                }
            }
        }
    }
}
