/*
 * Four shared composable bodies, one per index from 0 to 3, each drawn with the Composer and
 * change mask it receives. Index 0 shows the localized cancel label and index 2 the plain text
 * Item Picker. Index 1 draws an AppUtils.ItemListSection over three sample items; any other index
 * draws an AppUtils.ItemPickerDialog over the same items, with ComposableSingletons.lambdaPicker
 * as item content. Every body first checks whether it may skip. The two list bodies keep their
 * callbacks in remembered slots, so the same instances survive recomposition.
 */
package app.compose;

import callbacks.ItemCallbacks;

import collections.CollectionsKt;

import com.quaranix.postit.R;

import composition.ComposableLambda;

import core.Unit;

import functions.Function1;
import functions.Function2;

import material.TextKt;

import resources.ActivityFinder;

import runtime.Composer;
import runtime.ComposerHolder;
import runtime.EmptyMarker;

import app.support.AppUtils;

import java.util.List;

public final class PreviewContent implements Function2 {

    public static final PreviewContent INSTANCE_ZERO;
    public static final PreviewContent INSTANCE_ONE;
    public static final PreviewContent INSTANCE_TWO;
    public static final PreviewContent INSTANCE_THREE;
    /**
     * Fixed per instance; it selects the body invoke draws, and any value above 2 takes the picker
     * dialog branch.
     */
    public final int index;

    static {
        INSTANCE_ZERO = new PreviewContent(0);
        INSTANCE_ONE = new PreviewContent(1);
        INSTANCE_TWO = new PreviewContent(2);
        INSTANCE_THREE = new PreviewContent(3);
    }

    public PreviewContent(final int index) {
        this.index = index;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.index) {
            case 0: {
                final Composer composer = (Composer)o;
                // Skips when the low two bits of the mask are 2 and the composer allows skipping:
                // a mask of 6 gives 2 and may skip, while a mask of 3 gives 3 and always redraws.
                if ((((Number)o2).intValue() & 0x3) == 0x2 && composer.getSkipping()) {
                    composer.skipToGroupEnd();
                } else {
                    // stringResource reads the text through the composer, so the label follows the
                    // current resources.
                    TextKt.Text(ActivityFinder.stringResource(R.string.general_cancel_action, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false,
                            0, null, null, composer, 0, 0, 65534);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                final Composer composer2 = (Composer)o;
                if ((((Number)o2).intValue() & 0x3) == 0x2 && composer2.getSkipping()) {
                    composer2.skipToGroupEnd();
                } else {
                    final List items = CollectionsKt.listOf(new String[]{"Item 1", "Item 2", "Item 3"});
                    // Each remembered value sits in its own replace group. The first composition
                    // finds the EMPTY marker, creates the callback and stores it; later
                    // compositions get that stored object back.
                    composer2.startReplaceGroup(1849434622);
                    Object remembered = composer2.rememberedValue();
                    final EmptyMarker empty = ComposerHolder.EMPTY;
                    if (remembered == empty) {
                        remembered = new ItemCallbacks(22);
                        composer2.updateRememberedValue(remembered);
                    }
                    final Function1 function1 = (Function1)remembered;
                    // Each startReplaceGroup needs this matching end before the next group begins.
                    composer2.end(false);
                    composer2.startReplaceGroup(1849434622);
                    Object remembered2 = composer2.rememberedValue();
                    if (remembered2 == empty) {
                        remembered2 = new ItemCallbacks(23);
                        composer2.updateRememberedValue(remembered2);
                    }
                    final Function1 function2 = (Function1)remembered2;
                    composer2.end(false);
                    // Item 2 is one of the three sample items and goes in as the third argument,
                    // between the two remembered callbacks.
                    AppUtils.ItemListSection(items, function1, "Item 2", function2, composer2, 3510);
                }
                return Unit.INSTANCE;
            }
            case 2: {
                final Composer composer3 = (Composer)o;
                if ((((Number)o2).intValue() & 0x3) == 0x2 && composer3.getSkipping()) {
                    composer3.skipToGroupEnd();
                } else {
                    TextKt.Text("Item Picker", null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, null, null, composer3, 6, 0,
                            65534);
                }
                return Unit.INSTANCE;
            }
            default: {
                final Composer composer4 = (Composer)o;
                if ((((Number)o2).intValue() & 0x3) == 0x2 && composer4.getSkipping()) {
                    composer4.skipToGroupEnd();
                } else {
                    final List items2 = CollectionsKt.listOf(new String[]{"Item 1", "Item 2", "Item 3"});
                    // lambdaPicker wraps the index 2 body that draws the Item Picker text, and it
                    // serves here as the dialog's item content.
                    final ComposableLambda function3 = ComposableSingletons.lambdaPicker;
                    composer4.startReplaceGroup(1849434622);
                    Object remembered3 = composer4.rememberedValue();
                    final EmptyMarker empty2 = ComposerHolder.EMPTY;
                    if (remembered3 == empty2) {
                        remembered3 = new ItemCallbacks(24);
                        composer4.updateRememberedValue(remembered3);
                    }
                    final Function1 function4 = (Function1)remembered3;
                    composer4.end(false);
                    composer4.startReplaceGroup(1849434622);
                    Object remembered4 = composer4.rememberedValue();
                    if (remembered4 == empty2) {
                        remembered4 = new ItemCallbacks(25);
                        composer4.updateRememberedValue(remembered4);
                    }
                    final Function1 function5 = (Function1)remembered4;
                    composer4.end(false);
                    AppUtils.ItemPickerDialog(items2, "Item 2", function3, function4, function5, composer4, 28086);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
