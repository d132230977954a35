/*
 * Builds the developer settings screen in Compose from a Settings snapshot. It reads its host
 * fragment and view model from two composition locals, which a caller must provide before
 * composing it or the lookup throws. Every toggle and choice writes through one
 * SettingsStateUpdater. The screen also puts that updater in scope for nested content, and most
 * changes copy only the debug section of the current settings. Navigation rows hand the host and a
 * numbered destination to DeveloperSettingsNavigation, and maintenance rows launch jobs in the
 * view model's scope. Private row composables give every entry the same list-item look.
 */
package developersettings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ListItem
import androidx.compose.material.MaterialTheme
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.board.layout.DispatchingAction
import app.compose.LocalSettingsStateUpdater
import app.compose.SettingsStateUpdater
import app.debugmenu.CaptureHintsSettingsContract
import app.debugmenu.DebugActionRunner
import app.debugmenu.DeveloperSettingsNavigation
import app.debugmenu.DeveloperSettingsViewModel
import app.debugmenu.IsoLabelFormatter
import app.debugmenu.MaintenanceJob
import app.debugmenu.ResetIntroActions
import app.debugmenu.SliderListener
import com.google.android.material.slider.RangeSlider
import app.capture2.ContentViewFactory
import app.debugmenu.ConfigurationException
import app.remoteconfig.RemoteConfigRepository
import androidx.lifecycle.viewModelScope
import com.google.android.gms.internal.measurement.SettingsUi
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.SettingsLambdaDispatcher
import com.quaranix.postit.persistence.settings.debugOrDefault
import com.quaranix.postit.persistence.settings.nextToggleEngineeringMode
import crashreporting.CrashReporting
import java.text.DecimalFormat
import kotlinx.coroutines.launch
import navigation.navigateBack

/** What the developer settings screen is shown in (its fragment): the rows open the nested screens through it. */
interface DeveloperSettingsHost

/**
 * Read at the top of DeveloperSettingsScreen. If no provider is in scope, the default lambda runs
 * and error() throws an IllegalStateException during composition.
 */
val LocalDeveloperSettingsHost = staticCompositionLocalOf<DeveloperSettingsHost> {
    error("No DeveloperSettingsHost provided")
}

/**
 * Same rule for the view model. The version row, the remote config refresh and the maintenance
 * jobs all draw on it, so it must be provided together with the host.
 */
val LocalDeveloperSettingsViewModel = staticCompositionLocalOf<DeveloperSettingsViewModel> {
    error("No DeveloperSettingsViewModel provided")
}

/** The intro resets of the reset section, labelled as DebugMenuLambda's rows, by ResetIntroActions variant. */
private val introResets = listOf(
    "Reset OCR Onboarding" to 1,
    "Reset OCR Approval" to 2,
    "Reset What's New" to 3,
    "Reset Capture Intro" to 4,
    "Reset Try Demo Mode" to 5,
    "Reset Manual Assist Tip" to 6,
    "Reset Favorite Note Onboarding" to 7,
    "Reset All Intros" to 0,
)

/**
 * The developer menu: the app's version, then the surveys, remote config (feature flags), note
 * debug info, capture, note editor, analytics logging, debug logging, maintenance (clean-ups, thumbnails, OCR text,
 * image cache, welcome boards), intro reset and crash reporting
 * sections, and the switch that leaves engineering mode. Settings changes go through the screen's
 * [SettingsStateUpdater].
 */
@Composable
fun DeveloperSettingsScreen(settings: Settings) {
    val host = LocalDeveloperSettingsHost.current
    val viewModel = LocalDeveloperSettingsViewModel.current
    // The host must be the DeveloperSettingsFragment itself, or this cast throws
    // ClassCastException. The screen needs the fragment for back navigation, pushFragment and the
    // OCR rows.
    val fragment = host as DeveloperSettingsFragment
    val context = LocalContext.current
    // Tied to this composition, so the remote config reload launched on it is cancelled if the
    // screen leaves. The maintenance jobs below use the view model's scope instead.
    val scope = rememberCoroutineScope()
    // Follows the settings the fragment collects; the updater mirrors its changes into it.
    val settingsState = remember { mutableStateOf(settings) }
    // SideEffect runs after each successful composition, so the state takes the newest settings
    // passed in. Without it, remember would keep the first snapshot for the life of the screen.
    SideEffect { settingsState.value = settings }
    // Recreated only when the fragment or the state object changes, so every click handler sees
    // the same updater across recompositions.
    val updater = remember(fragment, settingsState) { SettingsStateUpdater(fragment, settingsState, 0) }
    // Taken from the parameter, not from the state, so the rows show the snapshot this composition
    // was called with.
    val debug = settings.debugOrDefault
    // Applies the transform to the debug section of whatever settings the updater holds when the
    // change happens. For example, a toggle switched on becomes it.copy(debug = debug.copy(flag =
    // true)), and every other section is carried over unchanged.
    fun updateDebug(transform: (Settings.Debug) -> Settings.Debug) =
        updater.updateSettings { it.copy(debug = transform(it.debugOrDefault)) }

    // Gives any nested composable that reads LocalSettingsStateUpdater the same updater as this
    // screen.
    CompositionLocalProvider(LocalSettingsStateUpdater provides updater) {
        UiUtils.SettingsScaffold({ fragment.navigateBack() }, "Developer Settings") { padding ->
            Column(Modifier.padding(padding).verticalScroll(rememberScrollState())) {
                val appInfo = viewModel.appInfo
                // The title shows versionName and versionCode, for example "Version 2.1 (210)",
                // and the revision is the summary line.
                DeveloperRow("Version ${appInfo.versionName} (${appInfo.versionCode})", appInfo.revision)
                DeveloperSection("Surveys")
                // The DeveloperSettingsNavigation object is itself the click handler; only the
                // destination number differs between these rows.
                DeveloperRow("Surveys", onClick = DeveloperSettingsNavigation(host, 0))
                DeveloperRow("Survey Results", onClick = DeveloperSettingsNavigation(host, 1))
                DeveloperSection("Remote Config")
                // The repository is fetched from the lazy holder only on click. The suspend reload
                // then runs on the screen's scope, so the click handler returns at once.
                DeveloperRow("Refresh Remote Config") {
                    @Suppress("UNCHECKED_CAST")
                    val remoteConfig = viewModel.remoteConfig.get() as dagger.Lazy<RemoteConfigRepository>
                    scope.launch { remoteConfig.get().reloadRemoteConfig(true) }
                }
                DeveloperRow("Show Feature Flags", onClick = DeveloperSettingsNavigation(host, 2))
                DeveloperSection("Notes")
                DeveloperToggle("Display Note Info", debug.isNoteDebugInfoEnabled,
                    "When enabled the note size and type is displayed in capture preview") { enabled ->
                    updateDebug { it.copy(isNoteDebugInfoEnabled = enabled) }
                }
                DeveloperSection("Capture")
                DeveloperToggle("Show Note Image Size", debug.showNoteImageSize) { enabled ->
                    updateDebug { it.copy(showNoteImageSize = enabled) }
                }
                // The summary is whatever IsoLabelFormatter makes of maxIsoForCapture. Tapping
                // pushes the capture hints screen with a null argument.
                DeveloperRow("ISO Value", IsoLabelFormatter(debug.maxIsoForCapture)) {
                    fragment.pushFragment(CaptureHintsSettingsContract(), null)
                }
                DeveloperSection("Note Editor")
                // The same dispatcher names both the current technique in the summary and each
                // option below, so the labels always match; its result is cast to String.
                val techniqueName = SettingsLambdaDispatcher(4)
                DeveloperRow("Drawing Technique", techniqueName(debug.noteEditorDrawingTechnique) as String)
                // One radio row per enum entry. Choosing a row runs DispatchingAction(17,
                // technique) on the current debug section and casts the result back to
                // Settings.Debug.
                Settings.NoteEditorDrawingTechnique.entries.forEach { technique ->
                    DeveloperChoice(techniqueName(technique) as String, technique == debug.noteEditorDrawingTechnique) {
                        updateDebug { DispatchingAction(17, technique)(it) as Settings.Debug }
                    }
                }
                DeveloperToggle("Show Text Bounds", debug.isShowNoteEditorTextBoundsEnabled) { enabled ->
                    updateDebug { it.copy(isShowNoteEditorTextBoundsEnabled = enabled) }
                }
                DeveloperRow("Text Size")
                // The factory runs once to create the slider. The update block runs on every
                // recomposition with the latest settings, so the thumbs follow stored values while
                // the listener writes user changes back through the updater.
                AndroidView(
                    factory = { context ->
                        // Tenths of a millimetre, 1 to 1000 in whole steps, labelled like 12.0mm; the
                        // three thumbs are the smallest size, the word-break size and the largest.
                        RangeSlider(context).apply {
                            valueFrom = 1f
                            valueTo = 1000f
                            stepSize = 1f
                            setLabelFormatter { DecimalFormat("0.0mm").format(it / 10) }
                            // One listener per slider instance, holding the remembered updater.
                            // Every change is forwarded with its fromUser flag, so SliderListener
                            // can tell user drags from programmatic updates.
                            val onChangeSlider = SliderListener(0, updater)
                            addOnChangeListener { slider, value, fromUser -> onChangeSlider.onValueChange(slider, value, fromUser) }
                        }
                    },
                    modifier = Modifier.padding(horizontal = 16.dp),
                    update = { slider -> DispatchingAction(18, settings)(slider) },
                )
                // Back to the default sizes (the debug section's transform 5, as DebugActionRunner2 1 gives it).
                TextButton(onClick = { updateDebug { SettingsLambdaDispatcher(5)(it) as Settings.Debug } },
                    Modifier.padding(start = 8.dp)) { Text("RESET") }
                DeveloperSection("Analytics")
                DeveloperToggle("Show analytics events", debug.isAnalyticsLoggingEnabled) { enabled ->
                    updateDebug { it.copy(isAnalyticsLoggingEnabled = enabled) }
                }
                DeveloperSection("Debug Logging")
                DeveloperToggle("Enable debug logging", debug.debugLoggingEnabled,
                    "Enable detailed logging for debugging purposes") { enabled ->
                    updateDebug { it.copy(debugLoggingEnabled = enabled) }
                }
                DeveloperToggle("Enable logs collection", debug.debugLogsCollection,
                    "Enable logs collection for support purposes") { enabled ->
                    updateDebug { it.copy(debugLogsCollection = enabled) }
                }
                // Each DebugActionRunner is built with the view model, the context and a variant
                // number, then invoked right away inside the click handler.
                DeveloperRow("Send logs by email") { DebugActionRunner(viewModel, context, 0).invoke() }
                DeveloperRow("Send automatic crashlytics report") {
                    // Reports a new exception through CrashReporting without throwing it, so the
                    // app keeps running. The toast confirms only that the call returned.
                    CrashReporting.logException(null, ConfigurationException("User initiated crash report for debugging purposes"))
                    SettingsUi.showToast(context, "Crash report sent")
                }
                DeveloperSection("Maintenance")
                DeveloperRow("Cleanup Unused Images") {
                    // Launched in viewModelScope, so the job keeps running after the user leaves
                    // this screen and is cancelled only when the view model is cleared.
                    viewModel.viewModelScope.launch(block = MaintenanceJob(context, viewModel, 0))
                }
                DeveloperRow("Cleanup OCR Requests") {
                    viewModel.viewModelScope.launch(block = MaintenanceJob(context, viewModel, 1))
                }
                DeveloperRow("Rebuild Board Thumbnails") { DebugActionRunner(viewModel, context, 1).invoke() }
                DeveloperRow("Remove all OCR text") { DebugActionRunner(viewModel, context, 2).invoke() }
                DeveloperRow("Clear Image Cache") { DebugActionRunner(viewModel, context, 3).invoke() }
                DeveloperRow("Re-import Welcome Boards") {
                    // Told before the import starts; the job reports how it went when it ends.
                    SettingsUi.showToast(context, "Importing boards\u2026")
                    viewModel.viewModelScope.launch(block = MaintenanceJob(context, viewModel, 2))
                }
                DeveloperSection("Reset")
                DeveloperToggle("Always show \"What's new\"", debug.whatsNewOverride) { enabled ->
                    updateDebug { it.copy(whatsNewOverride = enabled) }
                }
                // Shown only with both OCR screens: the onboarding and the approval, which the fragment then registers.
                if (fragment.ocrOnboardingContract.isPresent && fragment.ocrApproval != null) {
                    // Passed as a function reference to the fragment, unlike the approval row,
                    // which goes through DeveloperSettingsNavigation.
                    DeveloperRow("Show OCR Onboarding", onClick = fragment::navigateToOcrOnboarding)
                    DeveloperRow("Show OCR Approval", onClick = DeveloperSettingsNavigation(host, 4))
                }
                // One row per pair in introResets. For example, "Reset What's New" runs
                // ResetIntroActions(updater, context, 3) when tapped.
                introResets.forEach { (label, variant) ->
                    DeveloperRow(label) { ResetIntroActions(updater, context, variant).invoke() }
                }
                DeveloperSection("Crash Reporting")
                // Both crash rows invoke a ContentViewFactory directly in the click handler with
                // no try block. Unlike the caught-exception row below, whatever they raise is not
                // handled here.
                DeveloperRow("Trigger Crash") { ContentViewFactory(7).invoke() }
                DeveloperRow("Trigger Native Crash") { ContentViewFactory(8).invoke() }
                DeveloperRow("Trigger Caught Exception") {
                    // Thrown and caught at once: only the toast tells of it.
                    try {
                        throw ConfigurationException("Test exception which can be ignored.")
                    } catch (e: ConfigurationException) {
                        SettingsUi.showToast(context, "Exception caught")
                    }
                }
                Divider()
                // Transforms the whole settings rather than only the debug section, so it calls
                // updater.updateSettings directly instead of updateDebug.
                DeveloperRow("Disable Engineering Mode") { updater.updateSettings { it.nextToggleEngineeringMode() } }
            }
        }
    }
}

/**
 * Every section starts with a divider, so the first section also draws a line under the version
 * row. The title uses the theme's secondary colour and subtitle2 style.
 */
@Composable
private fun DeveloperSection(title: String) {
    Divider()
    Text(title, Modifier.padding(start = 16.dp, top = 16.dp, bottom = 8.dp), MaterialTheme.colors.secondary,
        style = MaterialTheme.typography.subtitle2)
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun DeveloperRow(title: String, summary: String? = null, onClick: (() -> Unit)? = null) {
    ListItem(
        modifier = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier,
        secondaryText = summary?.let { { Text(it) } },
    ) {
        Text(title)
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun DeveloperChoice(title: String, selected: Boolean, onSelect: () -> Unit) {
    ListItem(
        modifier = Modifier.clickable(onClick = onSelect),
        icon = { RadioButton(selected = selected, onClick = null) },
    ) {
        Text(title)
    }
}

@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun DeveloperToggle(title: String, checked: Boolean, summary: String? = null, onChange: (Boolean) -> Unit) {
    ListItem(
        modifier = Modifier.clickable { onChange(!checked) },
        secondaryText = summary?.let { { Text(it) } },
        trailing = { Switch(checked = checked, onCheckedChange = null) },
    ) {
        Text(title)
    }
}
