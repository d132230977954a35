package com.quaranix.postit.feature.settings.developer

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.quaranix.postit.idleUntil

private fun View.composeRoot(): ViewRootForTest? =
    this as? ViewRootForTest ?: (this as? ViewGroup)?.let { group ->
        (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).composeRoot() }
    }

/** Clicks the screen's node whose text or description is [label], once it is shown. */
fun Activity.clickNode(label: String) {
    shownNode(label).invoke()
}

/** The click action of the screen's node whose text or description is [label], once it is shown. */
fun Activity.shownNode(label: String): () -> Boolean {
    var action: (() -> Boolean)? = null
    idleUntil {
        val nodes = window.decorView.composeRoot()?.semanticsOwner?.getAllSemanticsNodes(true).orEmpty()
        action = nodes.firstOrNull { node ->
            node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true ||
                node.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(label) == true
        }?.config?.getOrNull(SemanticsActions.OnClick)?.action
        action != null
    }
    return action!!
}
