/*
 * An injectable configuration activity that hands BoardWidgetConfigFragment's class to its base.
 */
package com.quaranix.postit.feature.widget.board

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
internal class BoardWidgetConfigActivity : Hilt_BoardWidgetConfigActivity(BoardWidgetConfigFragment::class.java) {
}
