/*
 * Sets up one row of the About settings list, picking the row by the constructor index. Index 0 is
 * the version row, 1 is analytics, 2 is EULA, and any other value is attributions. Every row gets
 * an icon, a label summary from a string resource and the two-line model. The analytics, EULA and
 * attributions rows each set their own transition name and call observeResult with one of the
 * fragment's factories. The instance is a function over FragmentListItem, so a caller applies it
 * to the item it wants filled.
 */
package app.settings.about

import androidx.activity.ValueSupplier
import app.settings.preference.FragmentListItem
import app.ui2.ListItemLines
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.about.AboutSettingsFragment

internal class AboutSettingsItemBuilder(
    private val fragment: AboutSettingsFragment,
    private val index: Int,
) : (FragmentListItem) -> Unit {
    override fun invoke(item: FragmentListItem) {
        // Only 0, 1 and 2 are matched exactly, so 3, 7 or -1 all produce the attributions row.
        when (index) {
            0 -> item.configureAppVersionPreference()
            1 -> configureAnalyticsPreference(item)
            2 -> configureEulaPreference(item)
            else -> configureAttributionsPreference(item)
        }
    }

    private fun FragmentListItem.configureAppVersionPreference() {
        setIconResource(R.drawable.ic_settings_version)
        setSummary(context.getText(R.string.settings_appVersion_label))
        setIconModel(ListItemLines.TWO_LINE)
        // Only this row sets a title, using the version name from the fragment's appInfo; the
        // qualified this reaches the builder's fragment from inside the item extension.
        setTitle(this@AboutSettingsItemBuilder.fragment.appInfo.versionName)
        // The built action is passed twice along with the item; its meaning rests on ValueSupplier and ViewGeometry,
        // whose code is not shown here.
        val action = ValueSupplier(3, this)
        ViewGeometry.setSummaryProvider(action, action, this)
    }

    private fun configureAnalyticsPreference(item: FragmentListItem) {
        item.setIconResource(R.drawable.ic_settings_analytics)
        item.setSummary(item.context.getText(R.string.settings_analytics_label))
        item.setIconModel(ListItemLines.TWO_LINE)
        // The transition names differ per row: "analytics", "eula" and "attributions".
        item.setTransitionName("analytics")
        // observeResult is called on the item with the fragment in scope as the receiver of with,
        // passing that fragment's analytics factory.
        with(fragment) { item.observeResult(fragment.analyticsSettingsFragmentFactory) }
    }

    private fun configureEulaPreference(item: FragmentListItem) {
        item.setIconResource(R.drawable.ic_settings_eula)
        item.setSummary(item.context.getText(R.string.settings_eula_label))
        item.setIconModel(ListItemLines.TWO_LINE)
        item.setTransitionName("eula")
        with(fragment) { item.observeResult(fragment.eulaFragmentFactory) }
    }

    private fun configureAttributionsPreference(item: FragmentListItem) {
        item.setIconResource(R.drawable.ic_settings_attributions)
        item.setSummary(item.context.getText(R.string.settings_attributions_label))
        item.setIconModel(ListItemLines.TWO_LINE)
        item.setTransitionName("attributions")
        with(fragment) { item.observeResult(fragment.attributionsFragmentFactory) }
    }
}
