/*
 * Bundles six composable bodies for developer settings screens into one three-argument function,
 * with mode choosing the body and first and second holding its captured values. Mode 0 draws the
 * settings section as a list item, mode 1 a feature-flags button row, mode 2 one survey result
 * row, and modes 3 and 4 padded lists of survey results and surveys. Any other mode wraps a
 * content lambda in system-inset padding. Each body checks its change flags and skips when
 * allowed; otherwise it keeps callbacks and list builders in remembered slots, so unchanged inputs
 * reuse them.
 */
package app.debugmenu

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import app.actions.ScopedAction
import app.compose.ComposeHelpers
import app.developer.DeveloperSettingsSection
import app.insets.LocalSystemInsets
import app.lists.ListContent
import app.padding.Paddings
import app.scope.ScopeDispatcher
import app.settings.CapturedComposable
import app.settings.StateAction
import com.quaranix.postit.feature.settings.developer.FeatureFlagsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveysDeveloperSettingsFragment
import com.quaranix.postit.feature.surveys.SurveyResult
import com.quaranix.postit.persistence.settings.Settings

/**
 * first and second change type with mode, for example Settings and DeveloperSettingsConfig in mode
 * 0, or ScopeDispatcher and the feature flags fragment in mode 1; a mismatched pair fails with
 * ClassCastException at the cast.
 */
class SettingsScreenLambda(val first: Any?, val mode: Int, val second: Any?) :
    Function3<Any?, Any?, Any?, Any> {

    @OptIn(InternalComposeApi::class)
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any {
        when (mode) {
            0 -> {
                p1 as LazyItemScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                if (changed and 17 == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    dc.b_2.a(null, 0L, 0.0f, 0.0f, composer, 0)
                    // The section is drawn with changed flags 0.
                    DeveloperSettingsSection.render(first as Settings, second as DeveloperSettingsConfig, composer, 0)
                }
                return Unit
            }

            1 -> {
                p1 as RowScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                val fragment = second as FeatureFlagsDeveloperSettingsFragment
                val scope = first as ScopeDispatcher
                if (changed and 17 == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The click handler is remembered under this key and rebuilt only if the scope
                    // or the fragment changed, so each recomposition passes the same lambda on.
                    composer.startReplaceableGroup(-1633490746)
                    val invalid = composer.changed(scope) or composer.changed(fragment)
                    var onClick = composer.rememberedValue()
                    if (invalid || onClick === Composer.Empty) {
                        onClick = ScopedAction(scope, 3, fragment)
                        composer.updateRememberedValue(onClick)
                    }
                    composer.endReplaceableGroup()
                    // The remembered ScopedAction is passed on as a () -> Unit, together with
                    // FeatureFlagsLambdas.buttonContent.
                    f0.m0_2.a(onClick as () -> Unit, null, false, null, FeatureFlagsLambdas.buttonContent, composer, 24576)
                }
                return Unit
            }

            2 -> {
                p1 as RowScope
                val composer = p2 as Composer
                val changed = (p3 as Number).toInt()
                // Only the result is cast up front; the fragment is cast later, and only for the
                // third slot.
                val result = first as SurveyResult
                if (changed and 17 == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Four composable lambdas are built from the same result: three take indices
                    // 0, 1 and 3, and one pairs the fragment with the result, each under its own
                    // key.
                    e8.h_2.f(
                        null,
                        null,
                        ComposeHelpers.composableLambda(composer, -739058819, SurveyResultComposable(result, 0)),
                        false,
                        ComposeHelpers.composableLambda(composer, -675939585, SurveyResultComposable(result, 1)),
                        ComposeHelpers.composableLambda(
                            composer,
                            -644379968,
                            SurveyResultComposable(second as SurveyResultsDeveloperSettingsFragment, result)
                        ),
                        ComposeHelpers.composableLambda(composer, -612820351, SurveyResultComposable(result, 3)),
                        composer,
                        1797504,
                        3
                    )
                }
                return Unit
            }

            3 -> {
                val contentPadding = p1 as PaddingValues
                val composer = p2 as Composer
                var dirty = (p3 as Number).toInt()
                val dialogVisible = second as i0.y0_2
                // In this mode first is the fragment, whereas in mode 2 it is the result.
                val fragment = first as SurveyResultsDeveloperSettingsFragment
                if (dirty and 6 == 0) {
                    dirty = dirty or if (composer.changed(contentPadding)) 4 else 2
                }
                if (dirty and 19 == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // surveyResults comes from passing the repository's results and the composer
                    // to i0.z_2.u; a new instance there makes the changed() check below rebuild
                    // the list content.
                    val surveyResults = i0.z_2.u(fragment.surveysRepository.surveyResults, composer)
                    // Here the screen padding becomes a Modifier for the list.
                    val modifier = ComposeHelpers.padding(Modifier, contentPadding)
                    composer.startReplaceableGroup(-1633490746)
                    val invalid = composer.changed(surveyResults) or composer.changed(fragment)
                    var content = composer.rememberedValue()
                    if (invalid || content === Composer.Empty) {
                        // ListContent with code 12 builds the results list from the current
                        // results and the fragment.
                        content = ListContent(surveyResults, 12, fragment)
                        composer.updateRememberedValue(content)
                    }
                    composer.endReplaceableGroup()
                    dc.b_2.b(
                        0, 254, content as Function1<LazyListScope, Unit>, composer,
                        null, modifier, null, null, null, null, false
                    )
                    // The dialog's group is entered only while the state reads true, so its
                    // remembered dismiss handler is dropped once the dialog hides.
                    if (dialogVisible.value as Boolean) {
                        composer.startReplaceableGroup(5004770)
                        val stateChanged = composer.changed(dialogVisible)
                        var onDismiss = composer.rememberedValue()
                        if (stateChanged || onDismiss === Composer.Empty) {
                            // A StateAction with code 5, built on the same state object, serves as
                            // the dismiss callback.
                            onDismiss = StateAction(dialogVisible, 5)
                            composer.updateRememberedValue(onDismiss)
                        }
                        composer.endReplaceableGroup()
                        // Title and text are fixed lambdas from SurveyResultsLambdas; the
                        // remaining slot is built from the fragment and the dialog state.
                        ComposeHelpers.dialog(
                            onDismiss as () -> Unit,
                            null,
                            SurveyResultsLambdas.title,
                            SurveyResultsLambdas.text,
                            ComposeHelpers.composableLambda(
                                composer,
                                1857313016,
                                CapturedComposable(fragment, 5, dialogVisible)
                            ),
                            null,
                            composer,
                            28032
                        )
                    }
                }
                return Unit
            }

            4 -> {
                val contentPadding = p1 as PaddingValues
                val composer = p2 as Composer
                var dirty = (p3 as Number).toInt()
                val fragment = second as SurveysDeveloperSettingsFragment
                // Here first is the state handed to ListContent, and second is the surveys
                // fragment.
                val state = first as i0.a2_2
                if (dirty and 6 == 0) {
                    dirty = dirty or if (composer.changed(contentPadding)) 4 else 2
                }
                if (dirty and 19 == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val modifier = ComposeHelpers.padding(Modifier, contentPadding)
                    composer.startReplaceableGroup(-1633490746)
                    val invalid = composer.changed(state) or composer.changed(fragment)
                    var content = composer.rememberedValue()
                    if (invalid || content === Composer.Empty) {
                        // Code 13 makes ListContent build the surveys list, which is rebuilt when
                        // the state or the fragment changes.
                        content = ListContent(state, 13, fragment)
                        composer.updateRememberedValue(content)
                    }
                    composer.endReplaceableGroup()
                    dc.b_2.b(
                        0, 254, content as Function1<LazyListScope, Unit>, composer,
                        null, modifier, null, null, null, null, false
                    )
                }
                return Unit
            }

            else -> {
                val paddingValues = p1 as PaddingValues
                val composer = p2 as Composer
                var dirty = (p3 as Number).toInt()
                // An unflagged padding is compared through the composer, as in modes 3 and 4.
                if (dirty and 6 == 0) {
                    dirty = dirty or if (composer.changed(paddingValues)) 4 else 2
                }
                if (dirty and 19 == 18 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val content = first as p0.a_2
                    // Reading LocalSystemInsets through the composer recomposes this body when the
                    // insets change.
                    val insets = composer.consume(LocalSystemInsets).insets
                    // The top inset only applies when no top bar is given
                    val includeTop = (second as Function2<*, *, *>?) == null
                    // Fields q, o, p and r are read as the right, left, top and bottom insets.
                    val right = insets.q as i0.b1
                    val left = insets.o as i0.b1
                    composer.startReplaceableGroup(-1375223499)
                    // Density turns pixel insets into dp: 24 px at density 2.0 gives 12.dp, and a
                    // value of 24.7 is first cut to 24 by toInt().
                    val density = composer.consume(LocalDensity)
                    // Under Ltr the left inset becomes start and the right becomes end; Rtl swaps
                    // them, and any other direction leaves both at 0.dp.
                    val layoutDirection = composer.consume(LocalLayoutDirection)
                    // Start and end follow the layout direction
                    val start = if (layoutDirection == LayoutDirection.Ltr) {
                        with(density) { (left.value as Number).toInt().toDp() }
                    } else if (layoutDirection == LayoutDirection.Rtl) {
                        with(density) { (right.value as Number).toInt().toDp() }
                    } else {
                        0.dp
                    }
                    val top = if (includeTop) {
                        with(density) { ((insets.p as i0.b1).value as Number).toInt().toDp() }
                    } else {
                        0.dp
                    }
                    val end = if (layoutDirection == LayoutDirection.Ltr) {
                        with(density) { (right.value as Number).toInt().toDp() }
                    } else if (layoutDirection == LayoutDirection.Rtl) {
                        with(density) { (left.value as Number).toInt().toDp() }
                    } else {
                        0.dp
                    }
                    // The bottom inset applies whether or not a top bar is given.
                    val bottom = with(density) { ((insets.r as i0.b1).value as Number).toInt().toDp() }
                    val insetPadding = PaddingValues(start, top, end, bottom)
                    // The group opened before the locals were read closes here, before the content
                    // runs.
                    composer.endReplaceableGroup()
                    // The content receives the scaffold padding and the inset padding, merged by
                    // Paddings.combine, with changed flags 0.
                    content.invoke(Paddings.combine(paddingValues, insetPadding, composer), composer, 0)
                }
                return Unit
            }
        }
    }
}
