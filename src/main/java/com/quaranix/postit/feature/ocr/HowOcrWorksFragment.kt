package com.quaranix.postit.feature.ocr

import android.os.Bundle
import android.view.View
import clicks.setOnClickAction
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.gms.internal.measurement.z3_2
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.common.ui.contracts.FAQContract
import dagger.hilt.android.AndroidEntryPoint
import helpers.ContractFactory
import helpers.DialogHelper
import javax.inject.Inject
import ui.HowOcrWorksBinding
import uibase.lifecycleAware
import uiwidgets.setupWithActivity

@AndroidEntryPoint
class HowOcrWorksFragment : Hilt_HowOcrWorksFragment() {

	@Inject
	lateinit var dialogHelper: DialogHelper

	@Inject
	lateinit var contractFactory: ContractFactory

	@Inject
	lateinit var faqContract: FAQContract

	/**
	 * Reads the injected faqContract through the fragment lifecycle rather than at construction,
	 * when injection has not yet run.
	 */
	private val faqContractDelegate = lifecycleAware(::faqContract)

	private val binding by viewBinding(HowOcrWorksBinding::bind)

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Keep the outgoing view visible (no fade) during the container transform.
		exitTransition = Hold()
		sharedElementEnterTransition = MaterialContainerTransform()

		binding.toolbar.setupWithActivity()
		// Applies h4_2.b0 to both screenshots with different numeric arguments; the values are
		// passed through unchanged.
		h4_2.b0(binding.screenshot3, 191, false)
		h4_2.b0(binding.screenshot2, 239, false)

		val align2 = binding.align2
		// Opens the support link from the FAQ contract; isComparisonUrl is false here.
		align2.setOnClickAction(this) { align2.context.openInBrowserOrShowError(faqContract.supportLink, isComparisonUrl = false) }
		// Rewrites the label text via z3_2.O after the click action is attached.
		align2.text = z3_2.O(align2.context, align2.text)

		val privacyPolicy = binding.privacyPolicy
		privacyPolicy.setOnClickAction(this) { startActivity(privacyPolicy.context.buildActivityIntent(WebActivity::class.java)) }
		privacyPolicy.text = z3_2.Q(privacyPolicy.context, privacyPolicy.text)
	}
}
