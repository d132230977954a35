/*
 * Implements DeveloperSettingsViewModel as a lifecycle ViewModel and keeps its eight constructor
 * dependencies as private properties.
 */
package com.quaranix.postit.feature.settings.developer

import androidx.lifecycle.ViewModel

import devtools.DeveloperSettingsViewModel

import java.util.Optional

import ui.a_2

/**
 * Four of the dependencies are Optional values of an unknown type, so each one may be empty.
 */
class DeveloperSettingsViewModelImpl(
    private val imageLoader: Optional<*>,
    private val diskCache: a_2,
    private val remoteConfig: Optional<*>,
    private val database: a_2,
    private val resourceCleaner: a_2,
    private val welcomeBoardImporter: Optional<*>,
    private val boardUpdateListeners: a_2,
    private val leakCanaryContract: Optional<*>
) : ViewModel(), DeveloperSettingsViewModel {

}
