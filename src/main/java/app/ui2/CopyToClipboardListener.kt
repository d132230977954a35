/*
 * Copies a fixed text to the clipboard when the menu item is tapped, then confirms the copy with a
 * toast.
 */
package app.ui2

import android.content.ClipData
import android.content.ClipboardManager
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.quaranix.postit.R

class CopyToClipboardListener(
    private val view: View,
    private val textProvider: () -> CharSequence,
    private val text: CharSequence,
) : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val clipboardManager = ContextCompat.getSystemService(view.context, ClipboardManager::class.java)
        if (clipboardManager != null) {
            // The clip label comes from textProvider, which is evaluated at click time, while the
            // copied content is always the constructor's text.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(textProvider.invoke(), text))
        }
        // The toast is shown even when no clipboard service was found.
        val message = view.resources.getString(R.string.common_copiedToClipboard_label, text)
        Toast.makeText(view.context, message, Toast.LENGTH_SHORT).show()
        // Returning true consumes the menu click.
        return true
    }
}
