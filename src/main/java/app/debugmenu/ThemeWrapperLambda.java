/*
 * Forwards a composer to one of two composable functions, passing the boolean captured at
 * construction along with the fixed value 1.
 */
package app.debugmenu;

import app.ui2.BoardSource;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Calls one of two composables with the stored flag; {@code variant} selects which.
 */
public final class ThemeWrapperLambda  implements Function2 {
    public final boolean useDarkTheme;
    public final int variant;

    public ThemeWrapperLambda(int changed, int variant, boolean useDarkTheme) {
        this.variant = variant;
        this.useDarkTheme = useDarkTheme;
    }

    @Override
    public Object invoke(Object composerObject, Object changedFlags) {
        int currentVariant = this.variant;
        i0.y_2 composer = (i0.y_2) composerObject;
        // Variant 0 calls g8.c_2.a; every other value goes to BoardSource.apply with the same
        // three arguments.
        switch (currentVariant) {
            case 0: {
                g8.c_2.a(1, composer, this.useDarkTheme);
            }
            break;
            default: {
                BoardSource.apply(1, composer, this.useDarkTheme);
            }
            break;
        }
        return Unit.INSTANCE;
    }
}
