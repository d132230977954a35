/*
 * Presents the OCR onboarding screen and records its outcome in SettingsRepository through writes
 * that are not awaited. onCreate marks the onboarding as shown before any button is tapped, so
 * leaving without choosing still counts as shown. The view offers a link to the how-OCR-works
 * screen, and OcrOnboardingClickHandler handles its two buttons. A fragment-result handler
 * registered at construction turns automatic OCR off.
 */
package com.quaranix.postit.feature.ocr

import android.os.Bundle
import android.view.View
import clicks.setOnClickListener
import com.google.android.gms.internal.measurement.ViewGeometry
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.updateNoAwait
import com.quaranix.postit.persistence.settings.withAutomaticOcrEnabled
import app.notes.OcrService
import app.ui2.viewBinding
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ocr.screens.HowOcrWorksActivityScreen
import ocr.screens.OcrOnboardingBindingInflater
import ocr.screens.OcrOnboardingClickHandler
import uibase.fragmentResult

@AndroidEntryPoint
class OcrOnboardingFragment : Hilt_OcrOnboardingFragment() {

	@Inject
	lateinit var settingsRepository: SettingsRepository

	@Inject
	lateinit var ocrService: OcrService

	@Inject
	internal lateinit var howOcrWorksActivityScreen: HowOcrWorksActivityScreen

	private val binding by viewBinding(OcrOnboardingBindingInflater)

	init {
		// Registered in init rather than in a lifecycle callback, so the handler is in place from
		// construction; its action disables automatic OCR without waiting for the write.
		fragmentResult({
			settingsRepository.updateNoAwait { it.withAutomaticOcrEnabled(false) }
		}, 3)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Runs on every onCreate, including recreation after a configuration change; the write
		// just sets the same flag again.
		settingsRepository.updateNoAwait { it.copy(hasShownOcrOnboarding = true) }
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		binding.contentLayout.setOnClickListener {
			startActivity(howOcrWorksActivityScreen.createIntent(requireContext(), null))
		}
		// getText keeps the string resource's spans, which ResourceUtils.boldAnnotations needs as
		// its input.
		binding.contentLayout.text = ResourceUtils.boldAnnotations(binding.contentLayout.context, getText(R.string.ocr_onboarding_text))
		// Enable (action 0) turns automatic OCR on and skip (any other action) declines; both close
		// the screen.
		binding.primaryButton.setOnClickListener(this, OcrOnboardingClickHandler(binding.primaryButton, this, 0))
		binding.secondaryButton.setOnClickListener(this, OcrOnboardingClickHandler(binding.secondaryButton, this, 1))
		// Pads the whole root, not single views as on the how-it-works screen.
		ViewGeometry.padForSystemBars(binding.root, 127, false)
	}
}
