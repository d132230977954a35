/*
 * Composable wrapper that remembers a LambdaDispatcher in mode 4 over the callback and the state.
 * It then passes that dispatcher, together with the items, the value and the action, to
 * AppUtils.ItemListSection.
 */
package app.compose;

import i0.y0_2;

import java.util.List;

public final class ListContent implements an.Function2 {
    public final List items;
    public final an.Function1 action;
    public final y0_2 state;
    public final an.Function1 callback;
    public final Object value;
    public final int flags;

    public ListContent(List list, y0_2 state, an.Function1 function1, Object obj, an.Function1 function12, int i) {
        this.items = list;
        this.state = state;
        this.callback = function1;
        this.value = obj;
        this.action = function12;
        this.flags = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        i0.y_2 composer = (i0.y_2) obj;
        if ((((Number) obj2).intValue() & 3) == 2 && composer.w()) {
            composer.L();
        } else {
            composer.R(-1633490746);
            // The two composer.e results are combined with the non-short-circuit |, so both calls
            // run on every pass.
            boolean stateChanged = composer.e(this.state);
            an.Function1 function1 = this.callback;
            boolean dirty = stateChanged | composer.e(function1);
            Object rememberedValue = composer.y();
            // Rebuild the remembered handler when its inputs changed or nothing is stored yet
            if (dirty || rememberedValue == i0.i_2.a) {
                rememberedValue = new app.archive.LambdaDispatcher(function1, this.state, 4);
                composer.d0(rememberedValue);
            }
            an.Function1 function12 = (an.Function1) rememberedValue;
            composer.p(false);
            // Only bit 6 of flags is forwarded, moved to bit 9. For flags 64, (64 >> 3) & 8 gives
            // 8, and 8 << 6 gives 512; flags 63 gives 0.
            app.support.AppUtils.ItemListSection(this.items, function12, this.value, this.action, composer, ((this.flags >> 3) & 8) << 6);
        }
        return mm.Unit.a;
    }
}
