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
    p1: LayoutInflater,
    p2: ViewGroup?,
    p3: Boolean,
  ): FragmentHowOcrWorksBinding {
    // Always inflates unattached so that the attach decision below is made once, by the flag.
    val root: View = p1.inflate(R.layout.fragment_how_ocr_works, p2, false)
    if (p3) {
      // A true flag with a null parent throws here.
      p2!!.addView(root)
    }
    return FragmentHowOcrWorksBinding.bind(root)
  }
}
