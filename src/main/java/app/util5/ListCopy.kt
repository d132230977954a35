/*
 * Builds a Trello view intent from a collection and checks a parcel field's size; the two static
 * helpers share no state.
 */
package app.util5

import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Parcel
import app.shape.IntentUtils
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader

object ListCopy {
    /** Opens the one exported Trello board, or the Trello app (else trello.com) for several. */
    @JvmStatic
    fun createBoardIntent(wrapper: ContextWrapper, collection: Collection<*>): Intent {
        var intent: Intent?
        if (collection.size == 1) {
            intent = Intent(
                "android.intent.action.VIEW",
                Uri.Builder().scheme("https").authority("trello.com").appendPath("b")
                    .appendPath(collection.first() as String).build()
            )
        } else {
            intent = wrapper.packageManager.getLaunchIntentForPackage("com.trello")
            // getLaunchIntentForPackage returns null when no launchable package is found, so the
            // site root is the fallback.
            if (intent == null) {
                intent = Intent(
                    "android.intent.action.VIEW",
                    Uri.parse("https://trello.com")
                )
            }
        }
        return IntentUtils.prepare(intent)
    }

    @JvmStatic
    fun enforceExactSize(parcel: Parcel, size: Int, expectedSize: Int) {
        // For size 20 against 16, the message reads "Expected size 16 got 20 (0x14)".
        if (size != expectedSize) {
            val hexString = Integer.toHexString(size)
            throw SafeParcelReader.ParseException(
                "Expected size " + expectedSize + " got " + size + " (0x" + hexString + ")",
                parcel
            )
        }
    }
}
