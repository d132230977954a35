package app.capture.detail

import android.os.Bundle
import androidx.fragment.app.Fragment
import app.fragment.FragmentFactory
import app.navigation.BoardAction
import app.navigation.CaptureDestination
import app.util.fragmentFactory
import com.quaranix.postit.feature.capturedetails.CaptureDetailsFragment

/** The capture details screen for a capture; its result tells the board what to do (notes added, or nothing). */
class CaptureDetailsFragmentFactory : FragmentFactory<CaptureDestination, BoardAction> {

    private val fragmentFactory = fragmentFactory<CaptureDestination, BoardAction>(CaptureDetailsFragment::class.java)

    override fun createFragment(input: CaptureDestination): Fragment = fragmentFactory.createFragment(input)

    override fun parseResult(bundle: Bundle): BoardAction = fragmentFactory.parseResult(bundle)
}
