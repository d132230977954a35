/*
 * Inflates the OCR onboarding layout and binds it, attaching the view to the parent only when
 * asked.
 */
package ocr.screens

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quaranix.postit.R
import app.ui4.OcrOnboardingBinding as FragmentOcrOnboardingBinding

object OcrOnboardingBindingInflater :
  Function3<LayoutInflater, ViewGroup?, Boolean, FragmentOcrOnboardingBinding> {
  override operator fun invoke(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    attachToParent: Boolean,
  ): FragmentOcrOnboardingBinding {
    // Inflating unattached lets the parent supply layout params. When attachToParent is true, a
    // null parent throws at parent!!.
    val root: View = inflater.inflate(R.layout.fragment_ocr_onboarding, parent, false)
    if (attachToParent) {
      parent!!.addView(root)
    }
    return FragmentOcrOnboardingBinding.bind(root)
  }
}
