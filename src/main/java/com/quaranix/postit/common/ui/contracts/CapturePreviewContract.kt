package com.quaranix.postit.common.ui.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import app.navigation.Import
import com.quaranix.postit.feature.capturepreview.CapturePreviewActivity

/**
 * The capture preview screen's launch contract (note detection on an imported image before it lands
 * on a board); its result (the new capture) comes back under "result".
 */
class CapturePreviewContract : ActivityResultContract<Import, Any?>() {
    override fun createIntent(context: Context, input: Import): Intent =
        Intent(context, CapturePreviewActivity::class.java).putExtra("arguments", input)

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?): Any? =
        if (resultCode == Activity.RESULT_OK) intent?.getParcelableExtra<Parcelable>("result") else null
}
