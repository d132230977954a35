/*
 * Stateless Function0 whose invoke does nothing and returns Unit.INSTANCE, shared through the
 * single INSTANCE.
 */
package app.debugmenu;

import an.Function0;

import mm.Unit;

public final class NoOpAction implements Function0 {

    public static final NoOpAction INSTANCE = new NoOpAction();

    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
