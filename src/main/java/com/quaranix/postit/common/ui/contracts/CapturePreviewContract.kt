package com.quaranix.postit.common.ui.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import app.navigation.Decoration
import com.quaranix.postit.feature.capturepreview.CapturePreviewActivity

/**
 * The capture preview screen's launch contract (note detection on a picture taken or imported before
 * it lands on a board); its result (the new capture) comes back under "result".
 */
class CapturePreviewContract : ActivityResultContract<Decoration, Any?>() {
    override fun createIntent(context: Context, input: Decoration): Intent =
        Intent(context, CapturePreviewActivity::class.java).putExtra("arguments", input as Parcelable)

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?): Any? =
        if (resultCode == Activity.RESULT_OK) intent?.getParcelableExtra<Parcelable>("result") else null
}
