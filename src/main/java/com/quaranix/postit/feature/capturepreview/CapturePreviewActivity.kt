package com.quaranix.postit.feature.capturepreview

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import androidx.fragment.app.Fragment

class CapturePreviewActivity : Hilt_CapturePreviewActivity(CapturePreviewFragment::class.java) {

    companion object {
        /** The preview's result as CapturePreviewContract reads it ("result"); a later one replaces it. */
        @JvmStatic
        fun deliverResult(fragment: Fragment, result: Parcelable) {
            fragment.requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("result", result))
        }
    }
}
