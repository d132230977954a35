/*
 * Renders a debug section of four rows. The first row is fed the showNoteImageSize debug flag and
 * a settings callback. The next two are clickable rows whose ImportBoardsAction gets a remembered
 * coroutine scope, and the last is a clickable row backed by BoardRepository. The Context and the
 * scope are fetched first because the actions of rows two to four are keyed on them. Each action
 * is remembered and rebuilt only when one of its keys changes.
 */
package app.debugmenu;

import android.content.Context;

import com.google.android.gms.internal.measurement.ViewGeometry;
import com.quaranix.postit.persistence.settings.Settings;

import app.compose.lambda.ComposableLambda;
import app.compose.SettingsStateUpdater;
import app.functions.Action0;
import app.functions.Function1;
import app.functions.Function2;
import app.lang.Unit;
import app.remember.Composables;
import app.runtime.CoroutineScopes;
import app.runtime.ExportTarget;
import app.runtime.RememberedScope;
import app.scope.ScopeDispatcher;
import app.collections.ListCopy;

// Debug section with the note image size toggle followed by three clickable rows.
public final class DebugNoteSizeContent implements Function2 {
    public final Settings settings;
    public final SettingsStateUpdater settingsStore;
    public final NavigationHandler navigator;

    public DebugNoteSizeContent(Settings settings, SettingsStateUpdater store, NavigationHandler nav) {
        this.settings = settings;
        this.settingsStore = store;
        this.navigator = nav;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ExportTarget composer = (ExportTarget) composerArg;
        // As in the other sections, the body is skipped only when changedArg & 3 is 2 and the
        // composer is skipping; changedArg 6 qualifies, while 5 does not.
        if ((((Number) changedArg).intValue() & 3) != 2 || !composer.isSkipping()) {
            // Read once and used as a key by rows 2, 3 and 4.
            Context context = (Context) composer.consume(androidx.compose.ui.platform.k0_2.b);
            // Remembered coroutine scope tied to the composition.
            Object coroutineScope = Composables.keyedValue(773894976, -492369756, composer);
            Object empty = i0.i_2.a;
            // The scope is created only when nothing has been remembered yet, so later passes
            // reuse the same RememberedScope and the scope it wraps.
            if (coroutineScope == empty) {
                ScopeDispatcher dispatcherHint = CoroutineScopes.rememberCoroutineScope(composer);
                RememberedScope rememberedValue = new RememberedScope(dispatcherHint);
                composer.updateRememberedValue(rememberedValue);
                coroutineScope = rememberedValue;
            }
            // Both endGroup calls belong directly after the keyed lookup and before the first row;
            // moving either unbalances the group nesting.
            composer.endGroup(false);
            ScopeDispatcher scope = ((RememberedScope) coroutineScope).scope;
            composer.endGroup(false);
            // Row 1 content — the settings-backed toggle.
            ComposableLambda content = ComposableSlotsE.firstContent;
            Settings currentSettings = this.settings;
            Settings.Debug debug = currentSettings.getDebug();
            // Settings without a Debug part fall back to the default Debug values, so the flag
            // comes from those defaults rather than from null.
            if (debug == null) {
                debug = Settings.Debug.Companion.getDefault();
            }
            boolean showNoteImageSize = debug.getShowNoteImageSize();
            composer.startReplaceGroup(5004770);
            SettingsStateUpdater settingsStateUpdater = this.settingsStore;
            boolean storeChanged = composer.changed(settingsStateUpdater);
            Object handleDebugNoteSizeToggle = composer.rememberedValue();
            // Keyed on settingsStore alone; a changed store yields a new DeveloperSettingsCallback
            // built with 5.
            if (storeChanged || handleDebugNoteSizeToggle == empty) {
                DeveloperSettingsCallback callback = new DeveloperSettingsCallback(settingsStateUpdater, 5);
                composer.updateRememberedValue(callback);
                handleDebugNoteSizeToggle = callback;
            }
            Function1 onToggle = (Function1) handleDebugNoteSizeToggle;
            composer.endGroup(false);
            ViewGeometry.b(content, showNoteImageSize, null, false, false, onToggle, composer, 6, 28);
            // Rows 2 and 3 run an ImportBoardsAction in the remembered scope.
            ComposableLambda content2 = ComposableSlotsE.secondContent;
            composer.startReplaceGroup(-1746271574);
            // The non-short-circuit | makes every changed call run on each pass, so all three keys
            // are checked even when an earlier one already reports a change.
            boolean scopeChanged = composer.changed(scope) | composer.changed(context);
            NavigationHandler navigator2 = this.navigator;
            boolean anyChanged = scopeChanged | composer.changed(navigator2);
            Object runDebugSettings = composer.rememberedValue();
            if (anyChanged || runDebugSettings == empty) {
                // Row 2's action is built with 1 as its last argument; row 3 builds the same type
                // with 2 and the same keys.
                runDebugSettings = new ImportBoardsAction(scope, context, navigator2, 1);
                composer.updateRememberedValue(runDebugSettings);
            }
            Action0 secondRowAction = (Action0) runDebugSettings;
            composer.endGroup(false);
            ListCopy.clickableRow(content2, null, secondRowAction, composer, 6, 6);
            ComposableLambda content3 = ComposableSlotsE.thirdContent;
            // A separate group for row 3, so it keeps a remembered action of its own apart from
            // row 2's.
            composer.startReplaceGroup(-1746271574);
            boolean scopeChanged2 = composer.changed(scope) | composer.changed(context);
            boolean anyChanged2 = scopeChanged2 | composer.changed(navigator2);
            Object runDebugSettings2 = composer.rememberedValue();
            if (anyChanged2 || runDebugSettings2 == empty) {
                runDebugSettings2 = new ImportBoardsAction(scope, context, navigator2, 2);
                composer.updateRememberedValue(runDebugSettings2);
            }
            Action0 thirdRowAction = (Action0) runDebugSettings2;
            composer.endGroup(false);
            ListCopy.clickableRow(content3, null, thirdRowAction, composer, 6, 6);
            ComposableLambda content4 = ComposableSlotsE.fourthContent;
            composer.startReplaceGroup(-1633490746);
            // Row 4 does not use the scope, so only navigator and context are its keys.
            boolean anyChanged3 = composer.changed(navigator2) | composer.changed(context);
            Object fourthRowValue = composer.rememberedValue();
            if (anyChanged3 || fourthRowValue == empty) {
                fourthRowValue = new BoardRepository(navigator2, context, 1);
                composer.updateRememberedValue(fourthRowValue);
            }
            Action0 fourthRowAction = (Action0) fourthRowValue;
            composer.endGroup(false);
            ListCopy.clickableRow(content4, null, fourthRowAction, composer, 6, 6);
        } else {
            // Skipping keeps all four rows, the remembered scope and every callback as they were.
            composer.skipToGroupEnd();
        }
        return Unit.INSTANCE;
    }
}
