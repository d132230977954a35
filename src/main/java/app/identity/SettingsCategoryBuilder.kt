/*
 * Fills in the main settings screen. The category kinds (4, 5 and the else branch) add rows to a
 * PreferenceSection by registering new instances of this class or MainSettingsHandler as row
 * builders. The row kinds (0 to 3) set up the item they are given. Each instance hands its
 * settings snapshot on to the builders it creates. Choice rows fill their values and label
 * provider and refresh before setting the stored selection, registering a dialog through
 * FragmentFactoryWrapper and installing a selection handler.
 */
package app.identity

import androidx.appcompat.content.res.AppCompatResources
import app.content.FontChoice
import app.content.NoteColor
import app.selection.NoteColorSelection
import app.selection.TypefaceSelection
import app.settings.preference.FragmentLayoutItem
import app.settings.preference.PreferenceSection
import app.settings.preference.FragmentListItem
import app.settings.preference.SingleChoicePreference
import app.settingsui.SyncOptionsSummary
import app.theme.ThemeSummary
import app.capture4.HeaderItemFactory
import app.ui2.ListItemLines
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.feature.settings.main.DefaultNoteColorPreferenceFragment
import com.quaranix.postit.feature.settings.main.DefaultNoteTypefacePreferenceFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.defaultNoteColor

/**
 * Builds the rows and categories of the main settings screen; [kind] selects which one:
 *  - 0: the sync-options row
 *  - 1: the theme row
 *  - 2: the default note color choice
 *  - 3: the default typeface choice
 *  - 4: the sync category
 *  - 5: the notes category
 *  - otherwise: the appearance category
 */
class SettingsCategoryBuilder(
    private val fragment: MainSettingsFragment,
    private val settings: Settings,
    private val kind: Int
) : (Any?) -> Unit {

    /**
     * This secondary constructor always means kind 2. It takes settings first, the reverse of the
     * primary constructor.
     */
    constructor(settings: Settings, fragment: MainSettingsFragment) : this(fragment, settings, 2)

    override fun invoke(item: Any?) {
        when (kind) {
            0 -> {
                val row = item as FragmentListItem
                row.setIconResource(R.drawable.ic_settings_sync)
                row.setTitle(row.context.getText(R.string.settings_syncOptions_label))
                row.setIconModel(ListItemLines.TWO_LINE)
                // The summary comes from SyncOptionsSummary, built from this instance's settings
                // snapshot.
                row.valueProvider = SyncOptionsSummary(row, fragment, settings)
                row.refresh()
                row.view.tag = "sync-options"
                row.setTransitionName("sync-options")
                row.setClickListener(MainSettingsHandler(fragment, 11))
            }
            1 -> {
                val row = item as FragmentListItem
                row.setIconResource(R.drawable.ic_settings_theme)
                row.setTitle(row.context.getString(R.string.settings_theme_label))
                row.setIconModel(ListItemLines.TWO_LINE)
                row.valueProvider = ThemeSummary(row, settings)
                row.refresh()
                row.setTransitionName("theme")
                // Unlike the sync row, this row gets no click listener; instead it is wired to the
                // fragment's theme settings navigator.
                with(fragment) { row.observeResult(fragment.themeSettingsNavigator) }
            }
            2 -> {
                val preference = item as SingleChoicePreference<Any?>
                preference.setIconResource(R.drawable.ic_settings_default_note_color)
                preference.setTitle(preference.context.getText(R.string.settings_defaultNoteColor_title))
                preference.setIconModel(ListItemLines.TWO_LINE)
                // Throws if the small note color drawable cannot be loaded. The same drawable goes
                // to the selection handler and to the initial icon update.
                val noteColorSmall = AppCompatResources.getDrawable(preference.context, R.drawable.note_color_small)!!
                val colors = NoteColor.values()
                val label: (Any?) -> CharSequence = { preference.context.getText((it as NoteColor).label()) }
                // Appends every NoteColor to the preference's values in declaration order.
                colors.asList().toCollection(preference.values)
                // The label provider throws on a null value; label looks up the string resource
                // from each color's label() id.
                preference.labelProvider = { label(it!!) as CharSequence }
                preference.refresh()
                // The initial selection comes from the stored settings, not from the first listed
                // color.
                preference.selectedValue = settings.defaultNoteColor
                // The wrapper with kind 0 passes the current selection into the color dialog as a
                // NoteColor.
                preference.registerDialog(
                    FragmentFactoryWrapper(DefaultNoteColorPreferenceFragment.dialogFactory, preference, 0)
                )
                preference.onSelected = NoteColorSelection(fragment, preference, noteColorSmall)
                // Draws the starting color icon; NoteColorSelection handles later choices.
                MainSettingsFragment.updateColorIcon(preference, noteColorSmall)
            }
            3 -> {
                val preference = item as SingleChoicePreference<Any?>
                preference.setIconResource(R.drawable.ic_settings_default_font)
                preference.setTitle(preference.context.getText(R.string.settings_defaultNoteTypeface_title))
                preference.setIconModel(ListItemLines.TWO_LINE)
                val typefaces = fragment.typefaces.typefaceList
                // HeaderItemFactory with kind 4 serves as the label function for typefaces.
                val label = HeaderItemFactory(4)
                typefaces.toCollection(preference.values)
                preference.labelProvider = { label(it!!) as CharSequence }
                preference.refresh()
                // Falls back to the repository's default when the saved id is missing or unknown.
                val defaultTypefaceId = settings.defaultTypefaceId
                // For example, a null id skips the lookup and goes straight to kalam.
                val selected = defaultTypefaceId?.let { fragment.typefaces.getTypeface(it) }
                    ?: fragment.typefaces.kalam
                preference.selectedValue = selected
                // The lambda reads the selection each time it is called, so the value line tracks
                // later selections.
                preference.valueProvider = {
                    (preference.selectedValue as FontChoice).typefaceName(preference.context)
                }
                // The second refresh picks up the value provider set just above.
                preference.refresh()
                preference.registerDialog(
                    FragmentFactoryWrapper(DefaultNoteTypefacePreferenceFragment.dialogFactory, preference, 1)
                )
                // TypefaceSelection handles later choices. Below, the tertiary view is set to the
                // initially selected font, and the cast requires that view to be a
                // WatchableTextView.
                preference.onSelected = TypefaceSelection(fragment, preference)
                (preference.view.views.tertiaryView as WatchableTextView)
                    .setTypeface((preference.selectedValue as FontChoice).getTypeface())
            }
            4 -> {
                val category = item as PreferenceSection
                // The sync category holds a single row, built by kind 0.
                category.addItem(SettingsCategoryBuilder(fragment, settings, 0))
            }
            5 -> {
                val category = item as PreferenceSection
                // Row order in the notes category: handler kinds 8 and 9, then the color and
                // typeface choices keyed by their dialog tags, then handler kind 10.
                category.addItem(MainSettingsHandler(fragment, 8))
                category.addItem(MainSettingsHandler(fragment, 9))
                // Through the secondary constructor this builds kind 2, the note color choice.
                category.addChoiceItem("dialog:settings:defaultNoteColor", SettingsCategoryBuilder(settings, fragment))
                category.addChoiceItem("dialog:settings:defaultTypeface", SettingsCategoryBuilder(fragment, settings, 3))
                category.addItem(MainSettingsHandler(fragment, 10))
            }
            else -> {
                // Any kind outside 0 to 5 ends up here, so an unexpected kind still builds the
                // appearance category.
                val category = item as PreferenceSection
                // The appearance category holds the theme row (kind 1), followed by handler kind
                // 4.
                category.addItem(SettingsCategoryBuilder(fragment, settings, 1))
                category.addItem(MainSettingsHandler(fragment, 4))
            }
        }
    }
}
