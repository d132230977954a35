package com.quaranix.postit.feature.ocr

import android.os.Bundle
import android.view.View
import clicks.setOnClickAction
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.gms.internal.measurement.z3_2
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.updateNoAwait
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ocrnav.OcrOnboardingNavigator
import ocrui.OcrApprovalListener
import ui.OcrOnboardingBinding
import uibase.fragmentResult

/**
 * First-run OCR screen; opening it marks onboarding as seen, and result code 3 turns OCR off.
 */
@AndroidEntryPoint
class OcrOnboardingFragment : Hilt_OcrOnboardingFragment() {

	@Inject
	lateinit var settingsRepository: SettingsRepository

	@Inject
	lateinit var navigator: OcrOnboardingNavigator

	@Inject
	lateinit var approvalListener: OcrApprovalListener

	private val binding by viewBinding(OcrOnboardingBinding::inflate)

	/**
	 * Registered in init so the result handler exists before any result can arrive, including
	 * after recreation.
	 */
	init {
		fragmentResult({
			// Fire-and-forget write: the lambda does not wait for the setting to persist.
			settingsRepository.updateNoAwait { copy(ocrHasBeenEnabled = false) }
		}, 3)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Runs on every creation, including recreation; writing true again is harmless.
		settingsRepository.updateNoAwait { copy(hasSeenOcrOnboarding = true) }
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding.onboardingText.setOnClickListener {
			navigator.onOcrOnboardingLearnMoreClicked(childFragmentManager)
		}
		binding.onboardingText.text = z3_2.O(binding.onboardingText.context, getText(R.string.ocr_onboarding_text))
		// Enable passes true and skip passes false to the navigator, with the child fragment
		// manager as host.
		binding.enable.setOnClickAction(this) { navigator.onOcrOnboardingEnableClicked(childFragmentManager, true) }
		binding.skip.setOnClickAction(this) { navigator.onOcrOnboardingSkipClicked(childFragmentManager, false) }
		h4_2.b0(binding.root, 127, false)
	}
}
