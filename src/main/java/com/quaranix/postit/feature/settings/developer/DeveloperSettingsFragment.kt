/*
 * Hosts the main developer settings screen, handing its view model and this fragment to the
 * Compose tree as composition locals so DeveloperSettingsScreen and its children reach them
 * without parameters. The fragment acts as the screen's host and OCR onboarding navigator. Its
 * injected contracts are optional: the OCR approval launcher is built in onCreate only when one is
 * bound, and onboarding opens only when a screen is bound. Identity authentication results flow to
 * the view model, and the screen leaves once developer mode is off.
 */
package com.quaranix.postit.feature.settings.developer

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.fragment.app.viewModels
import app.fragment.DeferredContractLauncher
import app.fragment.FragmentContractLauncher
import app.fragment.FragmentFactory
import app.identity2.IdentityAuthContract
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.quaranix.postit.common.ui.registerContract
import info.AppInfo
import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.developerModeEnabled
import dagger.hilt.android.AndroidEntryPoint
import developersettings.DeveloperSettingsHost
import developersettings.DeveloperSettingsScreen
import app.debugmenu.DeveloperSettingsViewModel
import app.debugmenu.OcrOnboardingNavigator
import developersettings.LocalDeveloperSettingsHost
import developersettings.LocalDeveloperSettingsViewModel
import flows.collectIn
import java.util.Optional
import javax.inject.Inject
import navigation.navigateBack
import ocr.screens.OcrOnboardingScreen

@SuppressLint("SetTextI18n")
@AndroidEntryPoint
class DeveloperSettingsFragment : Hilt_DeveloperSettingsFragment(), DeveloperSettingsHost, OcrOnboardingNavigator {

    @Composable
    override fun renderContent(settings: Settings) {
        // Any composable under DeveloperSettingsScreen can read these two locals; reading them
        // outside this provider does not get this fragment or its view model.
        CompositionLocalProvider(
            LocalDeveloperSettingsViewModel provides viewModel,
            LocalDeveloperSettingsHost provides this,
        ) {
            DeveloperSettingsScreen(settings)
        }
    }

    /**
     * Created on first access and scoped to this fragment, so it survives configuration changes
     * along with the fragment's view model store.
     */
    val viewModel: DeveloperSettingsViewModel by viewModels()

    @Inject
    lateinit var identityAuthContract: IdentityAuthContract

    @Inject
    lateinit var appInfo: AppInfo

    /**
     * Optional because the approval contract may not be bound; onCreate turns its absence into a
     * null launcher.
     */
    @Inject
    lateinit var ocrApprovalContract: Optional<FragmentFactory<*, *>>

    // Set in onCreate; stays null when no OCR approval contract is bound
    var ocrApproval: FragmentContractLauncher? = null

    @Inject
    internal lateinit var ocrOnboardingContract: Optional<OcrOnboardingScreen>

    /** Opens the OCR onboarding as note details does on the first OCR, here with no notes waiting for it. */
    override fun navigateToOcrOnboarding() {
        // Does nothing when no onboarding screen is bound; otherwise the bound screen is pushed
        // with a null second argument.
        ocrOnboardingContract.ifPresent { pushFragment(it, null) }
    }

    @Inject
    lateinit var featureFlagsContract: Optional<Any>

    @Inject
    lateinit var cameraContract: Optional<Any>

    @Inject
    lateinit var photoContract: Optional<Any>

    @Inject
    lateinit var shareContract: Optional<Any>

    init {
        // Registered in init so the contract exists from construction, before the fragment is
        // created; each result goes straight to the view model.
        registerContract(this::identityAuthContract) { result ->
            viewModel.onIdentityAuthenticationResult(result)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // map then orElse(null) leaves ocrApproval null when no contract is bound; the listener
        // works through the child fragment manager under the developer-settings:ocr-approval key,
        // and its empty trailing lambda leaves approval results unhandled here.
        ocrApproval = ocrApprovalContract.map { contract ->
            DeferredContractLauncher(FragmentContractListener(this, "developer-settings:ocr-approval", { contract }, "developer-settings:ocr-approval", { childFragmentManager }) {}) { it }
        }.orElse(null)
    }

    override fun onStart() {
        super.onStart()

        settingsRepository.settings.collectIn(startedScope) { settings ->
            if (!settings.developerModeEnabled) {
                // Leaving on the first emission with developer mode off keeps this screen from
                // staying open once the mode is disabled.
                navigateBack()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must match the transition name on the view that opens this screen for the shared-element
        // animation to pair them.
        view.transitionName = "developer-settings"
    }
}
