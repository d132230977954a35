/*
 * Pairs a display rotation value with the window insets accompanying it.
 */
package app.capture2

import androidx.core.graphics.Insets

data class CurrentWindowInsets(val displayRotation: Int, val insets: Insets)
