package com.quaranix.postit.feature.capturepreview

import app.ui2.FragmentContainerActivity
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class CapturePreviewActivity : FragmentContainerActivity<CapturePreviewFragment>(CapturePreviewFragment::class.java) {

    companion object
}
