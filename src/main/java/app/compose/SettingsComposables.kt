/*
 * Holds several settings-screen bodies in one callable class, and [kind] picks which one runs.
 * Most kinds are composable bodies that take a Composer and an Int of flags, while kind 6 takes a
 * chosen TypefaceOption and saves it. Kinds 1 and 3 remember a MutableState<Settings> seeded from
 * the incoming Settings, pair it with a remembered SettingsStateUpdater, publish that updater
 * through SettingsLocals.settingsUpdater, and render content that reads the same state. Kind 1
 * nests a kind-0 instance of this class as that content. Any kind without a branch returns whether
 * p0 equals owner and p1 equals extra.
 */
package app.compose

import analytics.AppAnalytics
import analytics.PendingEvent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import callbacks.FragmentStateAction
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.feature.settings.common.compose.BaseComposeSettingsFragment
import com.quaranix.postit.feature.settings.developer.CaptureHintsSensitivitySettingsFragment
import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.updateNoAwait
import devscreens.developerSettingsScreen
import app.debugmenu.CaptureHintsContent
import devsettings.DeveloperFeatures
import devsettings.SurveyResultsLambdas
import events.logEvent
import foundation.boxMeasurePolicy
import foundation.height
import foundation.width
import graphics.IconModel
import helpers.composableLambda
import helpers.padding
import iconui.IconContent
import layout.MeasurePolicy
import layoutkit.materializerOf
import material.iconButton
import material.localColors
import material.localTypography
import material.provideTextStyle
import material.styledText
import model.TypefaceOption
import modifiers.Alignments
import modifiers.Modifier
import node.NodeProperties
import outlines.endGroups
import outlines.finishNodeSetup
import preferences.ChoicePreference
import resources.stringResource
import runtime.Composer
import runtime.Composers
import runtime.MutableState
import runtime.Policies
import runtime.ProvidedValue
import runtime.compositionLocalProvider
import runtime.mutableStateOf
import runtime.updateNode
import text.copyStyle
import updates.TypefaceSettingUpdate
import widgets.settingsScaffold
import widgets.slotLayout

/**
 * Several two-argument callbacks and composable bodies sharing one class; [kind] selects which body runs.
 */
class SettingsComposables(
    val owner: Any,
    val kind: Int,
    val extra: Any,
) : (Any?, Any?) -> Any {
    /**
     * The meaning of p0 and p1 depends on kind. Every listed branch returns Unit, so only the
     * fallback branch produces a useful result, a Boolean.
     */
    override fun invoke(p0: Any?, p1: Any?): Any {
        return when (kind) {
            0 -> {
                val composer = p0 as Composer
                // This skip test is shared by every composable branch. The low two bits of the
                // flags must equal 2, and the composer must allow skipping. Flags 6 gives 6 and 3
                // = 2, so the body is skipped. Flags 3 or 0 gives 3 or 0, so the body runs.
                if (((p1 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    (owner as BaseComposeSettingsFragment).renderContent(
                        (extra as MutableState<Settings>).value,
                        composer,
                        0
                    )
                }
                Unit
            }

            // In kind 1, owner is the fragment and extra is the starting Settings. The body
            // remembers the state and the updater, then provides the updater to the kind-0
            // content.
            1 -> {
                val composer = p0 as Composer
                val flags = (p1 as Number).toInt()
                val fragment = owner as BaseComposeSettingsFragment
                if ((flags and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Each start of a replaceable group here is matched by composer.end(false)
                    // after the remember step. An unmatched start would leave the groups that
                    // follow nested in the wrong place.
                    composer.startReplaceableGroup(1849434622)
                    val settings = extra as Settings
                    var state = composer.rememberedValue()
                    val empty = Composers.EMPTY
                    // The EMPTY sentinel only appears on the first composition at this position.
                    // After that the existing state is kept, so a different Settings passed later
                    // in extra does not reset it.
                    if (state === empty) {
                        state = mutableStateOf(settings, Policies.structuralEquality)
                        composer.updateRememberedValue(state)
                    }
                    val settingsState = state as MutableState<Settings>
                    composer.end(false)
                    composer.startReplaceableGroup(-1633490746)
                    // The non-short-circuit `or` makes both changed() calls run on every pass,
                    // whatever the first one returns.
                    val changed = composer.changed(fragment) or composer.changed(settingsState)
                    var updater = composer.rememberedValue()
                    // The updater is rebuilt when the fragment or the state object changes, or on
                    // first composition. This keeps it pointing at the state instance the content
                    // reads.
                    if (changed || updater === empty) {
                        // Kind 0 makes the updater cast the fragment to
                        // BaseComposeSettingsFragment to reach its repository.
                        updater = SettingsStateUpdater(fragment, settingsState, 0)
                        composer.updateRememberedValue(updater)
                    }
                    val stateUpdater = updater as SettingsStateUpdater
                    composer.end(false)
                    // The nested kind-0 instance gets this same settingsState as its extra. Writes
                    // made through the provided updater are therefore what renderContent sees.
                    compositionLocalProvider(
                        arrayOf<ProvidedValue<*>>(SettingsLocals.settingsUpdater.provides(stateUpdater)),
                        composableLambda(composer, -869460595, SettingsComposables(fragment, 0, settingsState)),
                        composer,
                        48
                    )
                }
                Unit
            }

            // In kind 2, owner is the click action for the copy row and extra is the composable
            // label body. It emits a column with a caption row and a clickable row showing the
            // copy text, creating or reusing each layout node in place.
            2 -> {
                val composer = p0 as Composer
                val flags = (p1 as Number).toInt()
                if ((flags and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val onCopy = owner as () -> Any
                    val label = extra as (Any?, Any?) -> Any
                    val modifier = Modifier
                    // The column modifier applies padding first and then wraps it in a fixed width
                    // of 200.
                    val columnModifier = width(padding(modifier, 0.0f, 8f, 1), 200f)
                    val applier = composer.applier
                    composer.startReplaceableGroup(1849434622)
                    var measurePolicy = composer.rememberedValue()
                    // The column's measure policy is stored on the first pass and reused unchanged
                    // afterwards, because CopyRowLayout.measurePolicy is never compared again.
                    if (measurePolicy === Composers.EMPTY) {
                        measurePolicy = CopyRowLayout.measurePolicy
                        composer.updateRememberedValue(measurePolicy)
                    }
                    val columnPolicy = measurePolicy as MeasurePolicy
                    composer.end(false)
                    composer.startReplaceableGroup(-1323940314)
                    // Density, layout direction and view configuration are read from composition
                    // locals and pushed onto the node below. A change in any of them updates the
                    // node without creating a new one.
                    val density = composer.consume(LocalDensity)
                    val layoutDirection = composer.consume(LocalLayoutDirection)
                    val viewConfiguration = composer.consume(LocalViewConfiguration)
                    val factory = NodeProperties.factory
                    val columnContent = materializerOf(columnModifier)
                    // The column, label and action nodes all follow the same order: start a
                    // reusable node, then create or reuse it, then set the measure policy, density
                    // and layout direction, then finish setup with the view configuration, then
                    // apply the materialized modifier.
                    composer.startReusableNode()
                    // A new node is created only while inserting. Otherwise the node already at
                    // this position is reused and just has its properties updated.
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    composer.reusing = false
                    val setMeasurePolicy = NodeProperties.setMeasurePolicy
                    updateNode(setMeasurePolicy, composer, columnPolicy)
                    val setDensity = NodeProperties.setDensity
                    updateNode(setDensity, composer, density)
                    val setLayoutDirection = NodeProperties.setLayoutDirection
                    updateNode(setLayoutDirection, composer, layoutDirection)
                    val setViewConfiguration = NodeProperties.setViewConfiguration
                    columnContent.invoke(
                        finishNodeSetup(composer, viewConfiguration, setViewConfiguration, composer, composer),
                        composer,
                        0
                    )
                    composer.startReplaceableGroup(2058660585)
                    // Both rows share the 48 height and the 16 horizontal padding, so the label
                    // and the copy action line up.
                    val rowHeight = 48f
                    val rowModifier = height(modifier, rowHeight)
                    val horizontalPadding = 16f
                    val labelModifier = padding(rowModifier, horizontalPadding, 0.0f, 2)
                    val centerStart = Alignments.centerStart
                    composer.startReplaceableGroup(733328855)
                    // The label box places its child at the vertical center of the start edge.
                    val labelPolicy = boxMeasurePolicy(centerStart, false, composer)
                    composer.startReplaceableGroup(-1323940314)
                    val labelDensity = composer.consume(LocalDensity)
                    val labelLayoutDirection = composer.consume(LocalLayoutDirection)
                    val labelViewConfiguration = composer.consume(LocalViewConfiguration)
                    val labelContent = materializerOf(labelModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    composer.reusing = false
                    updateNode(setMeasurePolicy, composer, labelPolicy)
                    updateNode(setDensity, composer, labelDensity)
                    updateNode(setLayoutDirection, composer, labelLayoutDirection)
                    labelContent.invoke(
                        finishNodeSetup(composer, labelViewConfiguration, setViewConfiguration, composer, composer),
                        composer,
                        0
                    )
                    composer.startReplaceableGroup(2058660585)
                    composer.startReplaceableGroup(-2137368960)
                    val typography = localTypography
                    // The caption style is copied with its colour replaced by the primary colour.
                    // The label composable is then run with that style provided, so text it draws
                    // picks it up unless it sets its own style.
                    provideTextStyle(
                        copyStyle(
                            composer.consume(typography).caption,
                            composer.consume(localColors).primary(),
                            null,
                            null,
                            null,
                            0L,
                            262142
                        ),
                        label,
                        composer,
                        0
                    )
                    // This closes the groups opened for the label box. The action row then starts
                    // at the same nesting level as the label row.
                    endGroups(composer, false, false, true, false)
                    composer.end(false)
                    // Only the action row is clickable. It runs onCopy and gets the same height
                    // and padding as the label row.
                    val actionModifier = padding(height(ResourceUtils.clickable(onCopy), rowHeight), horizontalPadding, 0.0f, 2)
                    composer.startReplaceableGroup(733328855)
                    val actionPolicy = boxMeasurePolicy(centerStart, false, composer)
                    composer.startReplaceableGroup(-1323940314)
                    val actionDensity = composer.consume(LocalDensity)
                    val actionLayoutDirection = composer.consume(LocalLayoutDirection)
                    val actionViewConfiguration = composer.consume(LocalViewConfiguration)
                    val actionContent = materializerOf(actionModifier)
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    composer.reusing = false
                    updateNode(setMeasurePolicy, composer, actionPolicy)
                    updateNode(setDensity, composer, actionDensity)
                    updateNode(setLayoutDirection, composer, actionLayoutDirection)
                    actionContent.invoke(
                        finishNodeSetup(composer, actionViewConfiguration, setViewConfiguration, composer, composer),
                        composer,
                        0
                    )
                    composer.startReplaceableGroup(2058660585)
                    composer.startReplaceableGroup(-2137368960)
                    // The copy text comes from the common_copy_action string resource and uses the
                    // body1 style, not the caption style.
                    styledText(
                        stringResource(R.string.common_copy_action, composer),
                        null,
                        0L,
                        0L,
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        null,
                        composer.consume(typography).body1,
                        composer,
                        0,
                        0,
                        32766
                    )
                    // These two calls close the action box and then the enclosing column, in that
                    // order.
                    endGroups(composer, false, false, true, false)
                    endGroups(composer, false, false, true, false)
                }
                Unit
            }

            // Kind 3 mirrors kind 1, but for CaptureHintsSensitivitySettingsFragment. Its updater
            // is built with kind 1, and its content is CaptureHintsContent reading the same state.
            3 -> {
                val composer = p0 as Composer
                val flags = (p1 as Number).toInt()
                val fragment = owner as CaptureHintsSensitivitySettingsFragment
                if ((flags and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceableGroup(1849434622)
                    val settings = extra as Settings
                    var state = composer.rememberedValue()
                    val empty = Composers.EMPTY
                    if (state === empty) {
                        state = mutableStateOf(settings, Policies.structuralEquality)
                        composer.updateRememberedValue(state)
                    }
                    val settingsState = state as MutableState<Settings>
                    composer.end(false)
                    composer.startReplaceableGroup(-1633490746)
                    val changed = composer.changed(fragment) or composer.changed(settingsState)
                    var updater = composer.rememberedValue()
                    // The updater is rebuilt under the same conditions as in kind 1. This keeps it
                    // bound to the current fragment and state.
                    if (changed || updater === empty) {
                        updater = SettingsStateUpdater(fragment, settingsState, 1)
                        composer.updateRememberedValue(updater)
                    }
                    val stateUpdater = updater as SettingsStateUpdater
                    composer.end(false)
                    compositionLocalProvider(
                        arrayOf<ProvidedValue<*>>(SettingsLocals.settingsUpdater.provides(stateUpdater)),
                        composableLambda(composer, 1595065728, CaptureHintsContent(fragment, settingsState)),
                        composer,
                        48
                    )
                }
                Unit
            }

            // Kind 4 builds the developer screen from the fragment's app info and from which
            // optional contracts are present.
            4 -> {
                val composer = p0 as Composer
                val flags = (p1 as Number).toInt()
                val fragment = owner as DeveloperSettingsFragment
                if ((flags and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val applicationInfo = fragment.appInfo
                    // OCR counts as enabled only when both the onboarding and the approval
                    // contracts are present. The theme playgrounds likewise need both of their
                    // contracts.
                    val ocrEnabled =
                        fragment.ocrOnboardingContract.isPresent && fragment.ocrApprovalContract.isPresent
                    val featureFlagsPresent = fragment.viewModel.featureFlags.isPresent
                    val leakCanaryPresent = fragment.leakCanaryContract.isPresent
                    val themePlaygroundsPresent = fragment.themePlaygroundContract.isPresent &&
                        fragment.composeThemePlaygroundContract.isPresent
                    val remoteConfigPresent = fragment.viewModel.remoteConfig.isPresent

                    val features = DeveloperFeatures(
                        ocrEnabled,
                        featureFlagsPresent,
                        leakCanaryPresent,
                        themePlaygroundsPresent,
                        remoteConfigPresent
                    )

                    // The Settings in extra is passed straight through on each run, with no
                    // remembered state and no updater, unlike kinds 1 and 3.
                    developerSettingsScreen(
                        applicationInfo,
                        features,
                        extra as Settings,
                        composer,
                        0
                    )
                }
                Unit
            }

            // In kind 5, owner is the survey-results fragment and extra is a state object. Both
            // feed a remembered action that is handed to the scaffold.
            5 -> {
                val composer = p0 as Composer
                val flags = (p1 as Number).toInt()
                val surveyResults = extra as MutableState<*>
                val settingsContent = owner as SurveyResultsDeveloperSettingsFragment
                if ((flags and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    composer.startReplaceableGroup(-1633490746)
                    val changed = composer.changed(settingsContent) or composer.changed(surveyResults)
                    var action = composer.rememberedValue()
                    // The action is rebuilt whenever the fragment or the state object changes. The
                    // scaffold therefore never keeps an action bound to an old state.
                    if (changed || action === Composers.EMPTY) {
                        action = FragmentStateAction(settingsContent, 4, surveyResults)
                        composer.updateRememberedValue(action)
                    }
                    val onAction = action as () -> Any
                    composer.end(false)
                    settingsScaffold(384, onAction, SurveyResultsLambdas.content, composer, null)
                }
                Unit
            }

            // Kind 6 is not composable. p0 is the chosen TypefaceOption and p1 is unused.
            6 -> {
                val typefaceOption = p0 as TypefaceOption
                (owner as MainSettingsFragment).settingsRepository
                    .updateNoAwait(TypefaceSettingUpdate(typefaceOption))
                val preference = extra as ChoicePreference
                (preference.binding.valueRow.valueView as WatchableTextView).typeface =
                    (preference.getSelectedValue() as TypefaceOption).typeface()

                val analytics = (owner as MainSettingsFragment).analytics
                val typefaceName = typefaceOption.name
                val appAnalytics = analytics as AppAnalytics
                // Only an explicit false stops logging. A null enabled flag is treated like true.
                if (appAnalytics.enabled != false) {
                    // Without a tracker yet, the event is queued unless analytics got disabled meanwhile.
                    val tracker = appAnalytics.tracker
                        ?: synchronized(appAnalytics.lock) {
                            // Enabled is checked again under the lock, because it can become false
                            // between the first check and taking the lock.
                            if (appAnalytics.enabled == false) {
                                // This return leaves invoke entirely, so neither queueing nor
                                // logging happens.
                                return Unit
                            }
                            appAnalytics.tracker
                                ?: run {
                                    val illegalArgumentException = IllegalArgumentException()
                                    appAnalytics.pendingEvents.add(
                                        PendingEvent(
                                            illegalArgumentException,
                                            typefaceName,
                                            5
                                        )
                                    )
                                    // A queued event also returns from invoke, so logEvent below
                                    // runs only when a tracker exists.
                                    return Unit
                                }
                        }

                    // The event is logged with one parameter, "name", set to the typeface option's
                    // name.
                    logEvent(
                        tracker,
                        "Settings-DefaultTypeface",
                        Pair(
                            "name",
                            typefaceName
                        )
                    )
                }
                Unit
            }

            // In kind 7, owner is the click action and extra is the icon. The icon is drawn by a
            // nested IconContent inside an icon button.
            7 -> {
                val composer = p0 as Composer
                if (((p1 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val onClick = owner as () -> Any
                    val icon = extra as IconModel
                    iconButton(
                        onClick,
                        null,
                        false,
                        null,
                        composableLambda(composer, -2100403189, IconContent(3, icon)),
                        composer,
                        24576
                    )
                }
                Unit
            }

            // In kind 8, owner and extra are both two-argument composable bodies. They are passed
            // in that order to slotLayout.
            8 -> {
                val composer = p0 as Composer
                if (((p1 as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    slotLayout(
                        owner as (Any?, Any?) -> Any,
                        extra as (Any?, Any?) -> Any,
                        null,
                        composer,
                        0
                    )
                }
                Unit
            }

            else -> p0 == owner && p1 == extra
        }
    }
}
