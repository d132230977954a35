/*
 * Adapts a Function1 to java.util.function.Function, with kind fixing how the delegate is cast.
 * Kind 0 casts it to DispatchingAction returning ActionResult; any other kind casts it to
 * EnhanceUriAction returning Deferred.
 */
package app.debugmenu;

import an.Function1;

import app.board.layout.DispatchingAction;
import app.sync.EnhanceUriAction;

import java.util.function.Function;

import up.Deferred;

import y7.ActionResult;

public final class MappingFunction implements Function {

    public final Function1 delegate;
    /**
     * Must match the delegate's runtime type, since a mismatch throws ClassCastException in apply.
     */
    public final int kind;

    public MappingFunction(int kind, Function1 delegate) {
        this.kind = kind;
        this.delegate = delegate;
    }

    @Override
    public final Object apply(Object input) {
        switch (kind) {

            case 0:
                return (ActionResult) ((DispatchingAction) delegate).invoke(input);

            default:
                return (Deferred) ((EnhanceUriAction) delegate).invoke(input);
        }
    }
}
