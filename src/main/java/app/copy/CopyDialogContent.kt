package app.copy

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

/** The copy popup's default content: the text that the popup offers to copy. */
@Composable
fun DefaultCopyContent(textToCopy: String) {
    Text(textToCopy, Modifier.padding(16.dp))
}

/**
 * The copy popup's body: the given content above a button that puts textToCopy on the clipboard
 * (labelled with type when given) and then dismisses the popup.
 */
@Composable
fun CopyDialogContent(content: @Composable () -> Unit, type: String?, textToCopy: String, onDismissRequest: () -> Unit) {
    val clipboard = LocalClipboardManager.current
    Surface(elevation = 8.dp) {
        Column {
            content()
            TextButton(onClick = {
                clipboard.setText(AnnotatedString(textToCopy))
                onDismissRequest()
            }) {
                Text(if (type != null) "Copy $type" else "Copy")
            }
        }
    }
}

/** A surface's content that runs action when clicked. */
@Composable
fun SurfaceContent(action: () -> Unit, content: @Composable () -> Unit) {
    Box(Modifier.clickable(onClick = action)) {
        content()
    }
}
