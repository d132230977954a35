/*
 * Restart callback that replays one of three composable calls with a given Composer, picked by
 * kind, keeping their arguments in untyped fields that invoke casts back. The List constructor
 * sets kind 0 for AppUtils.ItemListSection. The general constructor takes its kind from the
 * caller, with 1 meaning MathUtils.BoardAppBar and any other value FragmentUtils.DialogContent. A
 * caller of the general constructor must pass objects of the types its kind's call casts to, or
 * invoke throws ClassCastException.
 */
package app.compose;

import core.Unit;

import dialogs.DialogHost;

import fragments.FragmentUtils;

import functions.Action0;
import functions.Function1;
import functions.Function2;

import modifier.SpecHolder;

import runtime.Composer;

import app.support.AppUtils;

import toolbar.MathUtils;

import java.util.List;

public final class GenericComposeInvoker implements Function2 {

    public final int kind;
    public final Object input;
    public final Object seconds;
    public final Object type;
    public final Object before;
    public final int changed;

    public GenericComposeInvoker(final Object input, final Object seconds, final Object type, final Function2 before, final int changed, final int kind) {
        this.kind = kind;
        this.input = input;
        this.seconds = seconds;
        this.type = type;
        this.before = before;
        this.changed = changed;
    }

    public GenericComposeInvoker(final List input, final Function1 seconds, final Object before, final Function1 type, final int changed) {
        this.kind = 0;
        this.input = input;
        this.seconds = seconds;
        // before holds the third ItemListSection argument and type the fourth, and invoke passes
        // them back in that order.
        this.before = before;
        this.type = type;
        this.changed = changed;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            // Every kind except 0 and 1 falls through to this dialog call.
            default: {
                final Composer composer = (Composer)o;
                FragmentUtils.DialogContent((Action0)this.input, (DialogHost)this.seconds, (SpecHolder)this.type, (Function2)this.before, composer, this.changed | 0x1);
                break;
            }
            case 1: {
                final Composer composer2 = (Composer)o;
                MathUtils.BoardAppBar((SpecHolder)this.input, (Function2)this.seconds, (Function2)this.type, (Function2)this.before, composer2, this.changed | 0x1);
                break;
            }
            case 0: {
                final Composer composer3 = (Composer)o;
                AppUtils.ItemListSection((List)this.input, (Function1)this.seconds, this.before, (Function1)this.type, composer3, this.changed | 0x1);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
