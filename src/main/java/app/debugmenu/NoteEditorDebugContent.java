/*
 * Draws the note-editor section of the debug menu from the current Settings: a picker for the
 * drawing technique, a switch for showing text bounds, and a padded row whose content is a
 * SettingsContent built from the same state. Current values come from the settings' debug block.
 * User choices go back through SettingsStateUpdater callbacks 7 and 8, each cached in a remembered
 * slot that is rebuilt when the updater changes.
 */
package app.debugmenu;

import com.google.android.gms.internal.measurement.SettingsScaffold;
import com.quaranix.postit.persistence.settings.Settings;
import com.quaranix.postit.persistence.settings.SettingsLambdaDispatcher;

import java.util.List;

import collectionutil.IConstantsContainer;
import composehelpers.Await;
import composelambda.ComposableLambda;
import core.Done;
import functions.Callback1;
import functions.Callback2;
import picker.OptionPicker;
import rows.SettingsRows;
import runtime.EmptySlot;
import runtime.ExportTarget;
import runtime.SlotDefaults;
import app.compose.SettingsStateUpdater;
import ui.Modifiers;

public final class NoteEditorDebugContent implements Callback2 {
    public final Settings $settings;
    public final SettingsStateUpdater $editorState;

    public NoteEditorDebugContent(SettingsStateUpdater settingsStateUpdater, Settings settings) {
        this.$settings = settings;
        this.$editorState = settingsStateUpdater;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ExportTarget composer = (ExportTarget) obj;
        // Same skip rule as the other debug lambdas: flags whose low two bits are 2 skip the body
        // if the composer allows it.
        if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // The picker lists every technique in declaration order, taken from values().
            List techniques = IConstantsContainer.getEntries(Settings.NoteEditorDrawingTechnique.values());
            Settings settings = this.$settings;
            Settings.Debug debug = settings.getDebug();
            // A null debug block falls back to the default debug settings, so the picker still
            // gets a current value.
            Settings.NoteEditorDrawingTechnique noteEditorDrawingTechnique = (debug == null
                    ? Settings.Debug.Companion.getDefault() : debug).getNoteEditorDrawingTechnique();
            ComposableLambda techniqueLabel = DrawTilesContinuation.techniqueLabel;
            composer.startReplaceableGroup(1849434622);
            Object rememberedFormatter = composer.rememberedValue();
            EmptySlot empty = SlotDefaults.EMPTY;
            // The formatter captures nothing, so it is keyed only on the empty slot: it is created
            // on first composition and reused afterwards, with no changed() check.
            if (rememberedFormatter == empty) {
                rememberedFormatter = new SettingsLambdaDispatcher(4);
                composer.updateRememberedValue(rememberedFormatter);
            }
            Callback1 optionFormatter = (Callback1) rememberedFormatter;
            composer.endReplaceableGroup(false);
            composer.startReplaceableGroup(5004770);
            SettingsStateUpdater editorState = this.$editorState;
            boolean editorChanged = composer.changed(editorState);
            Object rememberedSelection = composer.rememberedValue();
            // Rebuilt when the updater changes, so a selection goes to the current updater.
            if (editorChanged || rememberedSelection == empty) {
                rememberedSelection = new SettingsUpdateCallback(editorState, 7);
                composer.updateRememberedValue(rememberedSelection);
            }
            Callback1 onTechniqueSelected = (Callback1) rememberedSelection;
            composer.endReplaceableGroup(false);
            OptionPicker.show(techniques, noteEditorDrawingTechnique, techniqueLabel, optionFormatter, onTechniqueSelected, composer, 3456);
            ComposableLambda textBoundsLabel = DrawTilesContinuation.textBoundsLabel;
            Settings.Debug debug1 = settings.getDebug();
            // Read from settings again, with the same null fallback as the technique.
            boolean showNoteEditorTextBoundsEnabled = (debug1 == null ? Settings.Debug.Companion.getDefault() : debug1)
                    .isShowNoteEditorTextBoundsEnabled();
            composer.startReplaceableGroup(5004770);
            boolean editorChanged1 = composer.changed(editorState);
            Object rememberedToggle = composer.rememberedValue();
            if (editorChanged1 || rememberedToggle == empty) {
                rememberedToggle = new SettingsUpdateCallback(editorState, 8);
                composer.updateRememberedValue(rememberedToggle);
            }
            Callback1 onTextBoundsToggled = (Callback1) rememberedToggle;
            composer.endReplaceableGroup(false);
            SettingsScaffold.switchItem(textBoundsLabel, showNoteEditorTextBoundsEnabled, null, false, false, onTextBoundsToggled, composer, 6, 28);
            // The row's content lambda is kept by the composer under a fixed key and wraps a new
            // SettingsContent holding the same updater and settings.
            SettingsRows.item(Await.padding(Modifiers.NONE, 0.0F, 0.0F, 0.0F, 8, 7), null, Await.rememberLambda(composer, 1101507831, new SettingsContent(editorState, settings)), false,
                    null, null, DrawTilesContinuation.rowContent, composer, 1576326, 50);
        }
        return Done.VALUE;
    }
}
