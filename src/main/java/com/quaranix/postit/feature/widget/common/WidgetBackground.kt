package com.quaranix.postit.feature.widget.common

/**
 * Background of a board or favorites widget, stored as "solid" or "transparent".
 */
enum class WidgetBackground {
    SOLID,
    TRANSPARENT
}
