/*
 * Inflates the how-OCR-works layout and wraps it in its view binding, using the inflater, parent
 * and attach arguments a fragment passes.
 */
package ocr.screens

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quaranix.postit.R
import com.quaranix.postit.feature.ocr.databinding.FragmentHowOcrWorksBinding

object HowOcrWorksBindingInflater :
  Function3<@ParameterName(name = "inflater") LayoutInflater, @ParameterName(name =
      "parent") ViewGroup?, @ParameterName(name = "attachToParent") Boolean, FragmentHowOcrWorksBinding> {
  override operator fun invoke(
    inflater: LayoutInflater,
    parent: ViewGroup?,
    attachToParent: Boolean,
  ): FragmentHowOcrWorksBinding {
    // Inflating unattached lets the parent supply layout params. When attachToParent is true, a
    // null parent throws at parent!!.
    val root: View = inflater.inflate(R.layout.fragment_how_ocr_works, parent, false)
    if (attachToParent) {
      parent!!.addView(root)
    }
    return FragmentHowOcrWorksBinding.bind(root)
  }
}
