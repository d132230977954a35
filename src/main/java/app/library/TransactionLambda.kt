/*
 * Fills in the analytics switch on the settings screen. It titles the preference and rewrites the
 * summary so each annotated range becomes an underlined link. It then seeds the switch from the
 * stored analytics flag and attaches a change callback. The summary is edited in a
 * SpannableStringBuilder, where annotation spans are replaced one by one.
 */
package app.library

import android.text.Annotation
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import app.callbacks.ChangeCallback
import app.navigation.OpenLinkAction
import app.settings.preference.PreferenceSectionView
import app.settings.preference.SwitchPreference
import app.state.PreviewState
import app.ui2.ClickableLinkSpan
import com.google.android.gms.internal.measurement.ResourceUtils
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.feature.settings.analytics.AnalyticsSettingsFragment
import com.quaranix.postit.persistence.settings.Settings

/**
 * One callable shared by many call sites; kind picks the branch and fixes how the three captured
 * values and the argument are cast. A kind paired with the wrong captures fails with a
 * ClassCastException. Kinds 0-14 wait in TransactionLambdaRest.
 */
class TransactionLambda(
    val ownerRef: Any?,
    val captured1: Any?,
    val captured2: Any?,
    val captured3: Any?,
    val kind: Int
) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p0: Any?): Any? {
        // With only an else branch, every kind value runs the analytics setup below.
        when (kind) {
            else -> {
                val settings = ownerRef as Settings
                val fragment = captured1 as AnalyticsSettingsFragment
                val section = captured2 as PreferenceSectionView
                val state = captured3 as PreviewState
                val preference = p0 as SwitchPreference
                val title = preference.context.getText(R.string.settings_enableAnalytics_title)
                preference.setTitle(title)
                val item = preference.view
                (item.views.secondaryView as WatchableTextView).setMovementMethod(LinkMovementMethod())
                val text = preference.context.getText(R.string.settings_enableAnalytics_text)
                val builder = SpannableStringBuilder(text)
                val spans = builder.getSpans(0, builder.length, Annotation::class.java)
                // Replace each annotated range with a clickable link.
                for (annotation in spans.asSequence().filterIsInstance<Annotation>()) {
                    // Bounds are read before removeSpan, since a detached span no longer reports a
                    // position. Reading them from the live builder on each pass also keeps them
                    // right after earlier replacements change the text length.
                    val spanStart = builder.getSpanStart(annotation)
                    val spanEnd = builder.getSpanEnd(annotation)
                    builder.removeSpan(annotation)
                    val sequence = builder.subSequence(spanStart, spanEnd)
                    val context = fragment.requireContext()
                    val string = ResourceUtils.underlined(context, sequence)
                    // Every link gets the same OpenLinkAction(0, fragment) handler, covering the
                    // whole underlined piece.
                    string.setSpan(ClickableLinkSpan(OpenLinkAction(0, fragment)), 0, string.length, 18)
                    builder.replace(spanStart, spanEnd, string)
                }
                preference.setSummary(builder)
                (item.views.secondaryView as WatchableTextView).setMovementMethod(LinkMovementMethod())
                // The switch is seeded before the listener is added, so this initial value never
                // reaches ChangeCallback.
                preference.setChecked(settings.isAnalyticsEnabled)
                item.checkedChangeListeners.add(ChangeCallback(fragment, section, state, 23))
                return Unit
            }
        }
    }
}
