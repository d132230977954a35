package ocr.screens

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quaranix.postit.R
import app.ui4.OcrOnboardingBinding as FragmentOcrOnboardingBinding

object OcrOnboardingBindingInflater :
  Function3<LayoutInflater, ViewGroup?, Boolean, FragmentOcrOnboardingBinding> {
  override operator fun invoke(
    p1: LayoutInflater,
    p2: ViewGroup?,
    p3: Boolean,
  ): FragmentOcrOnboardingBinding {
    val root: View = p1.inflate(R.layout.fragment_ocr_onboarding, p2, false)
    // Inflated without attaching; a true flag then requires a non-null parent, or the double-bang
    // throws.
    if (p3) {
      p2!!.addView(root)
    }
    return FragmentOcrOnboardingBinding.bind(root)
  }
}
