package app.contract

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract
import app.content.ErrorReporter

public object PlayStoreContract : ActivityResultContract<Any?, Any?>() {
    public override fun createIntent(context: Context, input: Any?): Intent {
        // Input must be a package name String; any other input throws ClassCastException.
        val uri: Uri = Uri.Builder().scheme("https").authority("play.google.com").appendPath("store").appendPath("apps").appendPath("details").appendQueryParameter("id", input as String).build()
        // setPackage limits resolution to the Play Store app, so starting fails when it is absent.
        return Intent(Intent.ACTION_VIEW, uri).setPackage("com.android.vending").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * Reports an [UnsupportedOperationException] and returns null, as this contract
     * produces no result and cannot be used with a callback.
     */
    public override fun parseResult(resultCode: Int, intent: Intent?): Any? {
        ErrorReporter.report(
            UnsupportedOperationException("PlayStoreActivityResultContract cannot be " + "used with a callback as it produces no result")
        )
        return null
    }
}
