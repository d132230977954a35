package com.quaranix.postit.common.ui.compose

import androidx.compose.ui.graphics.painter.Painter

/**
 * Data class representing a navigation icon.
 *
 * @property painter The painter for the icon.
 * @property contentDescription The content description for accessibility.
 */
data class NavigationIcon(
    val painter: Painter,
    val contentDescription: String?
)
