/*
 * Lays out a vertical column holding a row of settings callbacks followed by an aligned action
 * button; NoteEditorDebugContent places it in its last row. The column's layout node is created on
 * the first pass and reused afterwards, with measure policy, density and layout direction written
 * into it from composition locals. Inside, two cached handlers feed Await.callbackRow and a cached
 * UpdaterAction becomes the button's click, each rebuilt when the object it captures changes.
 */
package app.debugmenu;

import androidx.compose.ui.platform.CompositionLocalsKt;
import androidx.compose.ui.platform.ViewConfiguration;

import com.google.android.gms.internal.measurement.SettingsScaffold;
import com.quaranix.postit.persistence.settings.Settings;

import actions.SettingsCallback;
import composehelpers.Await;
import composelambda.ComposableLambda;
import core.Done;
import functions.Callback0;
import functions.Callback1;
import functions.Callback2;
import importresult.Helpers;
import layout.Arrangements;
import layout.ColumnPolicies;
import layout.HorizontalAlignModifier;
import layout.VerticalArrangement;
import listing.ListCopy;
import measure.LayoutPolicy;
import metrics.Direction;
import metrics.ScreenDensity;
import node.NodeFactory;
import node.NodeSetters;
import node.UiNode;
import runtime.Composers;
import runtime.EmptySlot;
import runtime.ExportTarget;
import runtime.SlotDefaults;
import app.compose.SettingsStateUpdater;
import ui.Alignments;
import ui.HorizontalAlignment;
import ui.Modifiers;

public final class SettingsContent implements Callback2 {
    public final SettingsStateUpdater $editorState;
    public final Settings $settings;

    public SettingsContent(SettingsStateUpdater settingsStateUpdater, Settings settings) {
        this.$editorState = settingsStateUpdater;
        this.$settings = settings;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ExportTarget composer = (ExportTarget) obj;
        if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // Column holding the editor controls and the action button.
            composer.startReplaceableGroup(-483455358);
            VerticalArrangement arrangement = Arrangements.TOP;
            // The measure policy aligns children to the start edge.
            LayoutPolicy layoutPolicy = ColumnPolicies.columnPolicy(Alignments.START, composer);
            composer.startReplaceableGroup(-1323940314);
            // Density, layout direction and view configuration are read from the composition
            // locals before the node is entered, so they reflect the surrounding screen.
            ScreenDensity density = (ScreenDensity) composer.consume(CompositionLocalsKt.LocalDensity);
            Direction layoutDirection = (Direction) composer.consume(CompositionLocalsKt.LocalLayoutDirection);
            ViewConfiguration viewConfiguration = (ViewConfiguration) composer.consume(CompositionLocalsKt.LocalViewConfiguration);
            UiNode.COMPANION.getClass();
            NodeFactory factory = NodeSetters.CONSTRUCTOR;
            ComposableLambda content = ListCopy.materialize(Modifiers.NONE);
            composer.startReusableNode();
            // inserting is true on the first pass, when a fresh node is built with the factory; on
            // later passes the existing node is reused, which keeps the column's identity across
            // recompositions.
            if (composer.inserting) {
                composer.createNode(factory);
            } else {
                composer.useNode();
            }
            composer.reusing = false;
            // These setters act on the node entered just above, so they must stay after createNode
            // or useNode.
            Composers.set(NodeSetters.SET_MEASURE_POLICY, composer, layoutPolicy);
            Composers.set(NodeSetters.SET_DENSITY, composer, density);
            Composers.set(NodeSetters.SET_LAYOUT_DIRECTION, composer, layoutDirection);
            // The modifier content is invoked with a wrapper built from the view configuration and
            // its setter.
            content.invoke(Helpers.createWrapper(composer, viewConfiguration, NodeSetters.SET_VIEW_CONFIGURATION, composer, composer), composer, Integer.valueOf(0));
            composer.startReplaceableGroup(2058660585);
            composer.startReplaceableGroup(-1163856341);
            composer.startReplaceableGroup(5004770);
            SettingsStateUpdater editorState = this.$editorState;
            boolean editorChanged = composer.changed(editorState);
            Object rememberedEditorCallback = composer.rememberedValue();
            EmptySlot empty = SlotDefaults.EMPTY;
            // Rebuilt only when the updater differs from the last pass or the slot is empty.
            if (editorChanged || rememberedEditorCallback == empty) {
                rememberedEditorCallback = new SettingsUpdateCallback(editorState, 9);
                composer.updateRememberedValue(rememberedEditorCallback);
            }
            Callback1 onEditorChange = (Callback1) rememberedEditorCallback;
            composer.endReplaceableGroup(false);
            composer.startReplaceableGroup(5004770);
            Settings settings = this.$settings;
            // This callback is keyed on settings rather than on the updater, since settings is the
            // only thing it captures.
            boolean settingsChanged = composer.changed(settings);
            Object rememberedSettingsCallback = composer.rememberedValue();
            if (settingsChanged || rememberedSettingsCallback == empty) {
                rememberedSettingsCallback = new SettingsCallback(18, settings);
                composer.updateRememberedValue(rememberedSettingsCallback);
            }
            Callback1 onSettingsChange = (Callback1) rememberedSettingsCallback;
            composer.endReplaceableGroup(false);
            // The editor handler is the first argument and the settings handler the third.
            Await.callbackRow(onEditorChange, null, onSettingsChange, composer, 0);
            composer.startReplaceableGroup(5004770);
            boolean editorChangedAgain = composer.changed(editorState);
            Object rememberedAction = composer.rememberedValue();
            // A third slot, again keyed on the updater, holds the button's click action; each slot
            // checks its own input independently.
            if (editorChangedAgain || rememberedAction == empty) {
                rememberedAction = new UpdaterAction(editorState, 1);
                composer.updateRememberedValue(rememberedAction);
            }
            Callback0 onClick = (Callback0) rememberedAction;
            composer.endReplaceableGroup(false);
            HorizontalAlignment alignment = Alignments.BUTTON_ALIGNMENT;
            // The button is aligned by BUTTON_ALIGNMENT through a HorizontalAlignModifier and
            // drawn with the actionContent lambda.
            SettingsScaffold.render(onClick, new HorizontalAlignModifier(alignment), false, null, null, null, null, null, DrawTilesContinuation.actionContent, composer, 805306368, 508);
            // Closes the node and its inner groups; together with the final end call below, it
            // must balance the starts above.
            Helpers.endNodeGroups(composer, false, false, true, false);
            composer.endReplaceableGroup(false);
        }
        return Done.VALUE;
    }
}
