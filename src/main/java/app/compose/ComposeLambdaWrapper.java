/*
 * Restart callback that replays one of two composable calls with a given Composer, chosen by which
 * constructor built it. The constructor taking a SpecHolder sets kind 1 and leads to
 * FragmentUtils.ActionContent; the one taking a second Function2 sets kind 0 and leads to
 * ListCopy.Content. payload is stored as Object and cast back in invoke, and the cast matches
 * because each constructor fixes both its type and the kind.
 */
package app.compose;

import core.Unit;

import fragments.FragmentUtils;

import functions.Action0;
import functions.Function2;

import modifier.SpecHolder;

import runtime.Composer;

import slots.ListCopy;

public final class ComposeLambdaWrapper implements Function2 {

    public final int kind;
    public final Action0 action;
    public final Object payload;
    public final Function2 content;
    public final int changed;
    public final int flags;

    public ComposeLambdaWrapper(final Action0 action, final SpecHolder payload, final Function2 content, final int changed, final int flags) {
        this.kind = 1;
        this.action = action;
        this.payload = payload;
        this.content = content;
        this.changed = changed;
        this.flags = flags;
    }

    public ComposeLambdaWrapper(final Function2 content, final Function2 payload, final Action0 action, final int changed, final int flags) {
        this.kind = 0;
        this.content = content;
        this.payload = payload;
        this.action = action;
        this.changed = changed;
        this.flags = flags;
    }

    @Override
    public final Object invoke(final Object o, final Object o2) {
        switch (this.kind) {
            default: {
                final Composer composer = (Composer)o;
                // Any kind other than 0 lands here; changed gets its low bit set, so 4 becomes 5.
                FragmentUtils.ActionContent(this.action, (SpecHolder)this.payload, this.content, composer, this.changed | 0x1, this.flags);
                break;
            }
            case 0: {
                final Composer composer2 = (Composer)o;
                ListCopy.Content(this.content, (Function2)this.payload, this.action, composer2, this.changed | 0x1, this.flags);
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
