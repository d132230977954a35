package app.ui2

import android.content.ClipData
import android.content.ClipboardManager
import android.view.MenuItem
import android.view.View
import app.system.SystemServices
import com.google.android.gms.internal.measurement.a4_2
import com.quaranix.postit.R

class CopyToClipboardListener(
    private val view: View,
    private val textProvider: () -> CharSequence,
    private val text: CharSequence,
) : MenuItem.OnMenuItemClickListener {

    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        val clipboardManager = SystemServices.getService(view.context, ClipboardManager::class.java)
        if (clipboardManager != null) {
            // The provider supplies the clip label and text is the copied content; with no
            // clipboard service the copy is skipped but the message still shows.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(textProvider.invoke(), text))
        }
        val message = view.resources.getString(R.string.common_copiedToClipboard_label, text)
        a4_2.x(view.context, message)
        // True marks the menu click as handled.
        return true
    }
}
