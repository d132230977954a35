package app.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The theme in force: its colour scheme. */
class ThemeState(val colorScheme: ColorScheme)

object ThemeLocals {
    /** The current theme; the light scheme where none is provided. */
    @JvmField
    val LOCAL_THEME = staticCompositionLocalOf { ThemeState(lightColorScheme()) }
}

/** A row of swatches of the theme's main colours. */
@Composable
fun ThemePreviewContent(theme: ThemeState) {
    val scheme = theme.colorScheme
    Row {
        for (color in listOf(scheme.primary, scheme.secondary, scheme.tertiary, scheme.background, scheme.surface, scheme.error)) {
            Box(Modifier.size(32.dp).background(color))
        }
    }
}
