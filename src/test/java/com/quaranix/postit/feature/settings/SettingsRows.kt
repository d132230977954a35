package com.quaranix.postit.feature.settings

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.idleUntil

/** The settings rows under [view], in layout order. */
fun listItems(view: View): List<ListItem> = when (view) {
    is ListItem -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { listItems(view.getChildAt(it)) }
    else -> emptyList()
}

/** A settings row's title. */
fun title(item: ListItem) = (item.views.tertiaryView as WatchableTextView).text.toString()

/** The row titled [title] of [activity]'s screen, once it shows. */
fun row(activity: Activity, title: String): ListItem {
    lateinit var found: ListItem
    idleUntil { listItems(activity.window.decorView).firstOrNull { title(it) == title }?.let { found = it } != null }
    return found
}
