/*
 * Hosts HowOcrWorksFragment as this screen's content through FragmentContainerActivity.
 */
package com.quaranix.postit.feature.ocr

import dagger.hilt.android.AndroidEntryPoint
import app.ui2.FragmentContainerActivity

@AndroidEntryPoint
class HowOcrWorksActivity : FragmentContainerActivity(HowOcrWorksFragment::class.java)
