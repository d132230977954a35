/*
 * Shows the bundled license agreement as rendered Markdown. When the view is created it sets the
 * shared-element transitions, pads the app bar and container for the system bars and makes links
 * tappable. It then reads the raw resource as UTF-8 text and has Markwon render it into the text
 * view.
 */
package com.quaranix.postit.feature.settings.eula

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import app.eula.FragmentEulaBindingInflater
import app.measurement.ConfigFactory
import app.ui2.viewBinding
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.eula.databinding.FragmentEulaBinding
import dagger.hilt.android.AndroidEntryPoint
import io.noties.markwon.Markwon
import java.io.InputStream
import javax.inject.Inject
import okio.buffer
import okio.source
import toolbarkit.applyStatusBarMargin

@AndroidEntryPoint
class EulaFragment : Hilt_EulaFragment() {
    @Inject
    lateinit var renderer: ConfigFactory

    private val bindingProperty = viewBinding(FragmentEulaBindingInflater)
    /**
     * The cast throws if the delegate holds a different binding type.
     */
    val binding get() = bindingProperty.binding as FragmentEulaBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hold keeps this screen in place while the next screen's container transform runs over
        // it, and MaterialContainerTransform morphs the tapped element into this screen.
        exitTransition = Hold()
        sharedElementEnterTransition = MaterialContainerTransform()

        binding.appBar.applyStatusBarMargin()
        ViewGeometry.padForSystemBars(binding.appBar, 191, false)
        ViewGeometry.padForSystemBars(binding.eulaContainer, 239, false)
        // Without LinkMovementMethod, link spans in the rendered text would show but ignore taps.
        binding.eula.movementMethod = LinkMovementMethod()
        val context = requireContext()
        // Markwon's builder adds its core plugin (paragraphs, headings, emphasis, lists, code,
        // links; a link tap opens the link) and renders the bundled agreement into the text view.
        val markwon = Markwon.builder(context).build()
        // The whole resource is read into a string before rendering, so a large file is held in
        // memory at once.
        val input = resources.openRawResource(R.raw.eula)
        val markdownText = doSetMarkdown(input)
        markwon.setMarkdown(binding.eula, markdownText)
    }

    private fun doSetMarkdown(input: InputStream): String {
        // `use` closes the buffered source, and the raw stream under it, even when readUtf8
        // throws.
        return input.source().buffer().use {
            it.readUtf8()
        }
    }
}
