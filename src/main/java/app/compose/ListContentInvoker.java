/*
 * Restart callback that keeps the six arguments of one AppUtils.ItemPickerDialog call and replays
 * it with the Composer it is given.
 */
package app.compose;

import core.Unit;

import functions.Function1;
import functions.Function2;

import runtime.Composer;

import app.support.AppUtils;

import java.util.List;

public final class ListContentInvoker implements Function2 {

    public final List items;
    public final Object selected;
    public final Function2 itemContent;
    public final Function1 onSelect;
    public final Function1 onSelectTwo;
    public final int changed;

    public ListContentInvoker(final List items, final Object selected, final Function2 itemContent, final Function1 onSelect, final Function1 onSelectTwo, final int changed) {
        this.items = items;
        this.selected = selected;
        this.itemContent = itemContent;
        this.onSelect = onSelect;
        this.onSelectTwo = onSelectTwo;
        this.changed = changed;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        final Composer composer = (Composer)o;
        // Only the first invoke argument is read. changed gets its low bit set, so a mask of 2 is
        // passed on as 3, while the other arguments go through unchanged.
        AppUtils.ItemPickerDialog(this.items, this.selected, this.itemContent, this.onSelect, this.onSelectTwo, composer, this.changed | 0x1);
        return Unit.INSTANCE;
    }
}
