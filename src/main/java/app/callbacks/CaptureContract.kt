package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import app.navigation.CaptureArguments

/**
 * The capture screen's launch contract (the injectors read it as CaptureActivity.contract); its
 * result comes back under "result" when the capture finished.
 */
class CaptureContract : ActivityResultContract<CaptureArguments, Any?>() {
    override fun createIntent(context: Context, input: CaptureArguments): Intent =
        Intent().setClassName(context, "com.quaranix.postit.feature.capture.CaptureActivity").putExtra("arguments", input)

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?): Any? =
        if (resultCode == Activity.RESULT_OK) intent?.getParcelableExtra<Parcelable>("result") else null
}
