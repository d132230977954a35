/*
 * Holds reusable composable lambdas: one shows a NavigationIcon, the other adds
 * InsetsPaddingModifier padding from the current system-bar insets.
 */
package app.insets

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.components.NavigationIcon
import ui.layout.s1_2

internal val NavigationIconLambda: @Composable (s1_2) -> Unit = {
    NavigationIcon(it, null, null)
}

internal val RowLambda: @Composable Modifier.() -> Modifier = {
    val insets = defaultInsets.current.systemBars
    then(InsetsPaddingModifier(insets))
}
