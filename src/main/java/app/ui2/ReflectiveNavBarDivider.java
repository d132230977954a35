/*
 * Sets the navigation bar divider colour by writing a private field of the platform's PhoneWindow
 * through reflection. It then asks the decor view to re-dispatch its current system UI visibility
 * so the change is picked up.
 */
package app.ui2;

import android.view.View;
import android.view.Window;

import app.content.ErrorReporter;


import java.lang.reflect.Field;

public final class ReflectiveNavBarDivider extends NavBarDividerSetter {
    public final Field dividerColorField;

    public ReflectiveNavBarDivider() {
        Field field;
        try {
            Field declaredField = Class.forName("com.android.internal.policy.PhoneWindow").getDeclaredField("mNavigationBarDividerColor");
            declaredField.setAccessible(true);
            field = declaredField;
        } catch (ReflectiveOperationException e) {
            ErrorReporter.report(e);
            field = null;
        } catch (SecurityException e2) {
            ErrorReporter.report(e2);
            field = null;
        }
        this.dividerColorField = field;
    }

    @Override
    public final void setDividerColor(Window window, int color) {
        try {
            Field field = this.dividerColorField;
            if (field != null) {
                field.set(window, Integer.valueOf(color));
            }
            // peekDecorView returns null before the decor view exists, and then no refresh is
            // dispatched.
            View peekDecorView = window.peekDecorView();
            if (peekDecorView != null) {
                peekDecorView.dispatchWindowSystemUiVisiblityChanged(peekDecorView.getSystemUiVisibility());
            }
        } catch (Throwable thrown) {
            // rethrow lets a checked exception such as IllegalAccessException from Field.set leave
            // this method unwrapped without declaring it.
            throw rethrow(thrown);
        }
    }

    // Rethrows the original exception unchanged, checked or not.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
