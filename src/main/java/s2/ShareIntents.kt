package s2

import android.content.ClipData
import android.content.Intent
import android.net.Uri

/** Share-intent helper (androidx.core ShareCompat's package-private stream migration). */
object ShareIntents {
    /**
     * Puts the shared streams into the intent's clip data, the first with the intent's text, and
     * grants the receiver read access to them.
     */
    @JvmStatic
    fun migrateExtraStreamToClipData(intent: Intent, streams: List<Uri>) {
        val text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT)
        val clipData = ClipData(null, arrayOf(intent.type), ClipData.Item(text, null, null, streams[0]))
        for (i in 1 until streams.size) {
            clipData.addItem(ClipData.Item(streams[i]))
        }
        intent.clipData = clipData
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
