package com.quaranix.postit.feature.ocr

import android.os.Bundle
import android.view.View
import app.measurement.ApiHelper
import app.measurement.ConfigFactory
import app.navigation.OpenLinkAction
import app.ui2.viewBinding
import clicks.setOnClickListener
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.ResourceUtils
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.feature.ocr.databinding.FragmentHowOcrWorksBinding
import extensions.setUpNavigation
import faq.FaqContract
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ocr.screens.HowOcrWorksBindingInflater
import uibase.lifecycleAware

@AndroidEntryPoint
class HowOcrWorksFragment : Hilt_HowOcrWorksFragment() {

	@Inject
	lateinit var configFactory: ConfigFactory

	@Inject
	lateinit var apiHelper: ApiHelper

	@Inject
	lateinit var faqContract: FaqContract

	/**
	 * Reads the injected faqContract through the fragment lifecycle rather than at construction,
	 * when injection has not yet run.
	 */
	private val faqContractDelegate = lifecycleAware(::faqContract)

	private val binding by viewBinding<FragmentHowOcrWorksBinding>(HowOcrWorksBindingInflater)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Keep the outgoing view visible (no fade) during the container transform.
		exitTransition = Hold()
		sharedElementEnterTransition = MaterialContainerTransform()

		binding.toolbar.setUpNavigation()
		// Applies ViewGeometry.padForSystemBars to both screenshots with different numeric arguments; the values are
		// passed through unchanged.
		ViewGeometry.padForSystemBars(binding.screenshot3, 191, false)
		ViewGeometry.padForSystemBars(binding.screenshot2, 239, false)

		val align2 = binding.align2
		// Opens the FAQ through the FAQ contract.
		align2.setOnClickListener(this) { faqContractDelegate.launch(null) }
		// Rewrites the label text via ResourceUtils.boldAnnotations after the click action is attached.
		align2.text = ResourceUtils.boldAnnotations(align2.context, align2.text)

		val privacyPolicy = binding.privacyPolicy
		privacyPolicy.setOnClickListener(this, OpenLinkAction(0, this))
		privacyPolicy.text = ResourceUtils.underlined(privacyPolicy.context, privacyPolicy.text)
	}
}
