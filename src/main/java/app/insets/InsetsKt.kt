/*
 * Connects a view's window insets to Compose. attachInsetsListener keeps one DefaultInsets holder
 * for the composition. It sets an InsetsListener on the view that writes into that holder, and an
 * attach listener that asks for insets again. It then provides the holder to its content through
 * defaultInsets. updateInsets copies one inset type's four edges and its visibility into an
 * InsetsState.
 */
package app.insets

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * The fallback when no attachInsetsListener is above the caller: a fresh, separate DefaultInsets.
 */
val defaultInsets = compositionLocalOf<DefaultInsets> {
    DefaultInsets()
}

@Composable
internal fun attachInsetsListener(
    consumed: Boolean,
    content: @Composable () -> Unit,
) {
    val view = LocalView.current
    // The same holder survives recomposition, so what the listener writes reaches every reader of
    // defaultInsets.
    val insets: DefaultInsets = remember {
        DefaultInsets()
    }

    // Keyed on the view: if LocalView changes, both listeners leave the old view and are set on
    // the new one.
    DisposableEffect(view) {
        val attachListener = InsetsAttachListener()
        view.addOnAttachStateChangeListener(attachListener)

        val insetsListener = InsetsListener(insets, consumed)
        ViewCompat.setOnApplyWindowInsetsListener(view, insetsListener)
        // Asks for insets at once, so the holder is filled without waiting for the next dispatch.
        view.requestApplyInsets()

        // Both the insets listener and the attach listener are cleared.
        onDispose {
            view.removeOnAttachStateChangeListener(attachListener)
            ViewCompat.setOnApplyWindowInsetsListener(view, null)
        }
    }

    CompositionLocalProvider(defaultInsets provides insets) {
        content()
    }
}

// The holder's states are, in order: left, top, right, bottom and visibility
internal fun updateInsets(rect: InsetsState, insets: WindowInsetsCompat, type: Int) {
    // Returns the current pixel insets for the types in the mask.
    val insetsIme = insets.getInsets(type)

    with(rect) {
        left.value = insetsIme.left
        top.value = insetsIme.top
        right.value = insetsIme.right
        bottom.value = insetsIme.bottom

        isVisible.value = insets.isVisible(type)
    }
}
