/*
 * Shows the identity account's settings in Compose, handing the fragment's view model both
 * directly and through a composition local, and returns to the entry screen when the logout
 * activity reports a result.
 */
package com.quaranix.postit.feature.settings.developer.account

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.fragment.app.viewModels

import com.quaranix.postit.feature.identity.contract.IdentityLogoutActivityContract
import com.quaranix.postit.persistence.settings.Settings

import dagger.hilt.android.AndroidEntryPoint

import identitysettings.IdentitySettingsExtensionsViewModel
import identitysettings.LocalIdentitySettingsExtensionsViewModel

import javax.inject.Inject

import utils.ContextUtils

/**
 * A [androidx.fragment.app.Fragment] which displays the current identity account's settings.
 */
@AndroidEntryPoint
class IdentityAccountSettingsFragment : Hilt_IdentityAccountSettingsFragment() {

    @Inject
    lateinit var identityLogoutContract: IdentityLogoutActivityContract

    private val viewModel by viewModels<IdentitySettingsExtensionsViewModel>()

    /**
     * The contract is passed as a property reference because Hilt has not yet injected the
     * lateinit field during init, so reading it here would throw.
     */
    init {
        // Registers the logout contract for this fragment.
        ContextUtils.registerForActivityResult(this, ::identityLogoutContract) {
            viewModel.backToEntryScreen()
        }
    }

    @Composable
    override fun Content(settings: Settings) {
        // Nested composables read the same view model from this local without it being passed
        // down.
        CompositionLocalProvider(LocalIdentitySettingsExtensionsViewModel provides viewModel) {
            IdentityAccountSettingsScreen(viewModel)
        }
    }
}
