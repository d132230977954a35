/*
 * Draws a pair of clickable debug-menu rows for one captured CaptureDependencies, with kind
 * choosing which pair. Each row's click handler is a DebugActionClick cached in a remembered slot
 * of the composer. It is rebuilt only when the captured activity differs from the last pass or the
 * slot is still empty. Kind 0 draws two SettingsRows items with ComposableSlotsC content and
 * actions 0 and 1, and every other kind draws two ListCopy rows with FloatColumns content and
 * actions 5 and 6.
 */
package app.debugmenu;

import com.google.android.gms.internal.measurement.DensityUtils;

import composelambda.ComposableLambda;
import core.Done;
import functions.Callback0;
import functions.Callback2;
import listing.ListCopy;
import rows.SettingsRows;
import runtime.EmptySlot;
import runtime.ExportTarget;
import runtime.SlotDefaults;

public final class ActionButtonsContent implements Callback2 {
    /**
     * Chooses the branch in invoke: 0 selects the settings-row pair, and any other value, not only
     * 1, selects the list-row pair.
     */
    public final int kind;
    /**
     * Captured object handed to each DebugActionClick; a change in it is what forces those click
     * handlers to be rebuilt.
     */
    public final CaptureDependencies $activity;

    public ActionButtonsContent(CaptureDependencies captureDependencies, int i) {
        this.kind = i;
        this.$activity = captureDependencies;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                {
                    ExportTarget composer = (ExportTarget) obj;
                    // Skips the whole body when the low two bits of the flags equal 2 and the
                    // composer allows skipping; for example flags 6 give 6 & 3 = 2 and are
                    // skipped, while flags 1 give 1 and the rows are drawn.
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Each cached handler sits inside its own start/end group pair, so the
                        // remembered-slot read lands on the same slot on every pass; the end call
                        // must come before the row is drawn.
                        composer.startReplaceableGroup(5004770);
                        CaptureDependencies activity = this.$activity;
                        boolean zChanged = composer.changed(activity);
                        Object objRememberedValue = composer.rememberedValue();
                        EmptySlot empty = SlotDefaults.EMPTY;
                        // EMPTY marks a slot that was never written, so the handler is created on
                        // the first composition.
                        if (zChanged || objRememberedValue == empty) {
                            objRememberedValue = new DebugActionClick(activity, 0);
                            composer.updateRememberedValue(objRememberedValue);
                        }
                        Callback0 listener = (Callback0) objRememberedValue;
                        composer.endReplaceableGroup(false);
                        SettingsRows.item(DensityUtils.clickable(listener), null, null, false, null, null, ComposableSlotsC.firstContent, composer, 1572864, 62);
                        composer.startReplaceableGroup(5004770);
                        // The second slot checks the activity on its own, so a changed activity
                        // rebuilds both handlers.
                        boolean zChanged2 = composer.changed(activity);
                        Object objRememberedValue2 = composer.rememberedValue();
                        if (zChanged2 || objRememberedValue2 == empty) {
                            objRememberedValue2 = new DebugActionClick(activity, 1);
                            composer.updateRememberedValue(objRememberedValue2);
                        }
                        Callback0 listener2 = (Callback0) objRememberedValue2;
                        composer.endReplaceableGroup(false);
                        SettingsRows.item(DensityUtils.clickable(listener2), null, null, false, null, null, ComposableSlotsC.secondContent, composer, 1572864, 62);
                    }
                    return Done.VALUE;
                }
            default:
                {
                    ExportTarget composer = (ExportTarget) obj;
                    if ((((Number) obj2).intValue() & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        ComposableLambda firstContent = FloatColumns.firstContent;
                        composer.startReplaceableGroup(5004770);
                        CaptureDependencies activity = this.$activity;
                        boolean zChanged = composer.changed(activity);
                        Object objRememberedValue = composer.rememberedValue();
                        EmptySlot empty = SlotDefaults.EMPTY;
                        if (zChanged || objRememberedValue == empty) {
                            // Same caching as the settings branch, but with action codes 5 and 6,
                            // so the two layouts trigger different DebugActionClick actions.
                            objRememberedValue = new DebugActionClick(activity, 5);
                            composer.updateRememberedValue(objRememberedValue);
                        }
                        Callback0 listener = (Callback0) objRememberedValue;
                        composer.endReplaceableGroup(false);
                        // ListCopy rows take the handler directly as a parameter, while the
                        // settings branch wraps it in a clickable modifier.
                        ListCopy.render(firstContent, null, listener, composer, 6, 6);
                        ComposableLambda secondContent = FloatColumns.secondContent;
                        composer.startReplaceableGroup(5004770);
                        boolean zChanged2 = composer.changed(activity);
                        Object objRememberedValue2 = composer.rememberedValue();
                        if (zChanged2 || objRememberedValue2 == empty) {
                            objRememberedValue2 = new DebugActionClick(activity, 6);
                            composer.updateRememberedValue(objRememberedValue2);
                        }
                        Callback0 listener2 = (Callback0) objRememberedValue2;
                        composer.endReplaceableGroup(false);
                        ListCopy.render(secondContent, null, listener2, composer, 6, 6);
                    }
                    return Done.VALUE;
                }
        }
    }
}
