/*
 * Renders a list of items as entries; in any mode other than 0 it wraps that same rendering in
 * t2_2.a with the a3 j style. Mode 0 emits one layout node. For each item in order, it remembers a
 * w.j_2 and a click handler, then calls e8.h_2.f with a modifier from ResourceUtils.clickable and
 * two content lambdas built for that item. The handler given to ResourceUtils.clickable is an
 * InvokeWithValue that calls the callback with the item.
 */
package app.compose;

import androidx.compose.ui.platform.a1_2;
import androidx.compose.ui.platform.z1_2;

import com.google.android.gms.internal.measurement.ResourceUtils;

import ui.layout.a3;
import ui.layout.b3_2;
import ui.layout.t2_2;

import i0.v0_2;

import java.util.List;

public final class ItemFrame implements an.Function2 {
    public final List items;
    public final an.Function1 action;
    public final int mode;
    public final an.Function1 callback;
    public final Object value;

    /**
     * The constructor takes the callback before the value and takes the action last; the non-zero
     * mode rebuilds a mode 0 instance using that same order.
     */
    public ItemFrame(List list, an.Function1 function1, Object obj, an.Function1 function12, int i) {
        this.mode = i;
        this.items = list;
        this.callback = function1;
        this.value = obj;
        this.action = function12;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.mode;
        mm.Unit unit = mm.Unit.a;
        switch (i) {
            case 0:
                i0.y_2 composer = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer.w()) {
                    composer.L();
                } else {
                    composer.R(-483455358);
                    x.a_2 provider = x.d_2.a;
                    m1.w_2 measurePolicy = x.n_2.a(t0.a_2.u, composer);
                    composer.R(-1323940314);
                    g2.b_2 density = (g2.b_2) composer.i(a1_2.e);
                    g2.j_2 layoutDirection = (g2.j_2) composer.i(a1_2.k);
                    z1_2 viewConfiguration = (z1_2) composer.i(a1_2.o);
                    o1.c_2.k.getClass();
                    o1.d_2 constructor = o1.b_2.b;
                    t0.h_2 modifier = t0.h_2.o;
                    p0.a_2 materialized = tb.b_2.x(modifier);
                    composer.U();
                    if (composer.K) {
                        composer.j(constructor);
                    } else {
                        composer.f0();
                    }
                    composer.x = false;
                    i0.z_2.J(o1.b_2.e, composer, measurePolicy);
                    i0.z_2.J(o1.b_2.d, composer, density);
                    i0.z_2.J(o1.b_2.f, composer, layoutDirection);
                    materialized.invoke(importresult.Helpers.createWrapper(composer, viewConfiguration, o1.b_2.g, composer, composer), composer, 0);
                    composer.R(2058660585);
                    composer.R(-1163856341);
                    composer.R(692006380);
                    List list = this.items;
                    int size = list.size();
                    // An empty list skips this loop, which leaves the layout node with no entries.
                    for (int i2 = 0; i2 < size; i2++) {
                        Object item = list.get(i2);
                        composer.R(1849434622);
                        // The w.j_2 is created only when composer.y() returns i0.i_2.a. It is then
                        // stored with d0, so later passes reuse the same object.
                        Object rememberedValue = composer.y();
                        v0_2 empty = i0.i_2.a;
                        if (rememberedValue == empty) {
                            rememberedValue = new w.j_2();
                            composer.d0(rememberedValue);
                        }
                        w.j_2 state = (w.j_2) rememberedValue;
                        composer.p(false);
                        composer.R(-1633490746);
                        an.Function1 callback = this.callback;
                        // The non-short-circuit | calls composer.e for both the callback and the
                        // item on every pass. The handler is rebuilt when either result is true or
                        // when nothing has been stored yet.
                        boolean dirty = composer.e(callback) | composer.e(item);
                        Object rememberedValue2 = composer.y();
                        if (dirty || rememberedValue2 == empty) {
                            rememberedValue2 = new InvokeWithValue(callback, item, 0);
                            composer.d0(rememberedValue2);
                        }
                        an.Function0 onClick = (an.Function0) rememberedValue2;
                        composer.p(false);
                        // Each entry gets two lambdas, each wrapped through g8.c_2.p with its own
                        // key. One is an ArchiveContext in mode 1, built from the item, the value,
                        // the shared w.j_2 and the callback. The other is a TextComposeInvoker in
                        // mode 1, built from the action and the item.
                        e8.h_2.f(ResourceUtils.clickable(modifier, state, null, false, null, onClick, 28), g8.c_2.p(composer, 899870437, new ArchiveContext(item, this.value, state, callback, 1)), null, false, null, null, g8.c_2.p(composer, 1447431040, new TextComposeInvoker(this.action, item, 1)), composer, 1572912, 60);
                    }
                    importresult.Helpers.writeBooleans(composer, false, false, false, true);
                    composer.p(false);
                    composer.p(false);
                }
                return unit;
            default:
                i0.y_2 composer2 = (i0.y_2) obj;
                if ((((Number) obj2).intValue() & 3) == 2 && composer2.w()) {
                    composer2.L();
                } else {
                    t1.s_2 typography = ((a3) composer2.i(b3_2.a)).j;
                    an.Function1 function1 = this.action;
                    // The other mode builds a mode 0 ItemFrame from the same fields. It wraps that
                    // frame with g8.c_2.p and passes it to t2_2.a along with the a3 j style and
                    // 48.
                    t2_2.a(typography, g8.c_2.p(composer2, 1265154604, new ItemFrame(this.items, this.callback, this.value, function1, 0)), composer2, 48);
                }
                return unit;
        }
    }
}
