/*
 * Draws board-repository debug rows for a NavigationHandler, with kind choosing the layout. Kind 0
 * draws one ListCopy row with AuthError content whose click runs BoardRepository action 2. Every
 * other kind draws a CanvasRenderer row with BoardRepository action 3, then an import row whose
 * click is an ImportBoardsAction launched in a coroutine scope tied to this composition. Every
 * handler is cached in a remembered slot and rebuilt only when one of its inputs, read through
 * changed(), differs from the last pass, or when the slot is empty.
 */
package app.debugmenu;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import app.support2.SupportUtils;
import composelambda.ComposableLambda;
import core.Done;
import coroutines.WorkScope;
import functions.Callback0;
import functions.Callback2;
import listing.ListCopy;
import runtime.Composers;
import runtime.EmptySlot;
import runtime.ExportTarget;
import runtime.ScopeHolder;
import runtime.SlotDefaults;

public final class RepositoryContent implements Callback2 {
    public final int kind;
    public final NavigationHandler $repository;

    public RepositoryContent(NavigationHandler navigationHandler, int i) {
        this.kind = i;
        this.$repository = navigationHandler;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                {
                    ExportTarget composer = (ExportTarget) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // The Android context comes from the composition locals rather than a
                        // field, so it is one of the inputs each cached handler is checked
                        // against.
                        Context context = (Context) composer.consume(AndroidCompositionLocals_androidKt.LocalContext);
                        ComposableLambda primaryLambda = AuthError.primaryLambda;
                        composer.startReplaceableGroup(-1633490746);
                        NavigationHandler navigationHandler = this.$repository;
                        // Uses | rather than ||, so both changed() calls run and each input is
                        // compared on every pass, even after the first one reports a change.
                        boolean changed = composer.changed(navigationHandler) | composer.changed(context);
                        Object rememberedValue = composer.rememberedValue();
                        if (changed || rememberedValue == SlotDefaults.EMPTY) {
                            rememberedValue = new BoardRepository(navigationHandler, context, 2);
                            composer.updateRememberedValue(rememberedValue);
                        }
                        Callback0 listener = (Callback0) rememberedValue;
                        composer.endReplaceableGroup(false);
                        ListCopy.render(primaryLambda, null, listener, composer, 6, 6);
                    }
                    return Done.VALUE;
                }
            default:
                {
                    ExportTarget composer = (ExportTarget) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        Context context = (Context) composer.consume(AndroidCompositionLocals_androidKt.LocalContext);
                        ComposableLambda firstContent = CanvasRenderer.firstContent;
                        composer.startReplaceableGroup(-1633490746);
                        NavigationHandler navigationHandler = this.$repository;
                        boolean changed = composer.changed(navigationHandler) | composer.changed(context);
                        Object rememberedValue = composer.rememberedValue();
                        EmptySlot empty = SlotDefaults.EMPTY;
                        if (changed || rememberedValue == empty) {
                            rememberedValue = new BoardRepository(navigationHandler, context, 3);
                            composer.updateRememberedValue(rememberedValue);
                        }
                        Callback0 listener = (Callback0) rememberedValue;
                        composer.endReplaceableGroup(false);
                        ListCopy.render(firstContent, null, listener, composer, 6, 6);
                        // Coroutine scope tied to this composition.
                        Object key = SupportUtils.keyedValue(773894976, -492369756, composer);
                        if (key == empty) {
                            WorkScope createdScope = Composers.createCoroutineScope(composer);
                            ScopeHolder scopeHolder = new ScopeHolder(createdScope);
                            composer.updateRememberedValue(scopeHolder);
                            key = scopeHolder;
                        }
                        composer.endReplaceableGroup(false);
                        WorkScope scope = ((ScopeHolder) key).scope;
                        composer.endReplaceableGroup(false);
                        ComposableLambda secondContent = CanvasRenderer.secondContent;
                        composer.startReplaceableGroup(-1746271574);
                        // The import handler depends on the scope as well as the context and
                        // handler, so a new scope would also produce a new ImportBoardsAction.
                        boolean changedAll = composer.changed(scope) | composer.changed(context) | composer.changed(navigationHandler);
                        Object importAction = composer.rememberedValue();
                        if (changedAll || importAction == empty) {
                            // Kind 4 has no case of its own in ImportBoardsAction, so the click
                            // takes its default branch and launches SuspendJob 13, without the
                            // toast that kind 3 shows.
                            importAction = new ImportBoardsAction(scope, context, navigationHandler, 4);
                            composer.updateRememberedValue(importAction);
                        }
                        Callback0 listener2 = (Callback0) importAction;
                        composer.endReplaceableGroup(false);
                        ListCopy.render(secondContent, null, listener2, composer, 6, 6);
                    }
                    return Done.VALUE;
                }
        }
    }
}
