package com.quaranix.postit.feature.widget.board

import app.ui2.FragmentContainerActivity
import dagger.hilt.android.AndroidEntryPoint

/**
 * The whole screen is BoardWidgetConfigFragment hosted in a container.
 */
@AndroidEntryPoint
internal class BoardWidgetConfigActivity : FragmentContainerActivity(BoardWidgetConfigFragment::class.java) {
}
