/*
 * Forwards an exception to the thread's uncaught-exception pre-handler on Android versions below
 * API 28. The l override looks up Thread.getUncaughtExceptionPreHandler reflectively once and
 * caches the Method, or null, in _preHandler. It then calls that method statically and passes the
 * exception, with the current thread, to the result if that result is an UncaughtExceptionHandler.
 */
package app.crash3;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import app.callback.a_2;
import app.callback.j_2;

import up.v_2;
import up.w_2;

public final class UncaughtPreHandlerBridge extends a_2 implements w_2 {

    // Holds this until the lookup ran, then the cached getter or null.
    private volatile Object _preHandler = this;

    public UncaughtPreHandlerBridge() {
        super(v_2.o);
    }

    @Override
    public final void l(Throwable exception, j_2 context) throws IllegalAccessException, InvocationTargetException {
        // On API 28 and above, l does nothing.
        if (Build.VERSION.SDK_INT < 28) {
            Object handler = _preHandler;
            Method getter;

            if (handler != this) {
                getter = (Method) handler;
            } else {
                try {
                    Method method = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
                    getter =
                            Modifier.isPublic(method.getModifiers()) && Modifier.isStatic(method.getModifiers()) ? method : null;
                } catch (Throwable unused) {
                    getter = null;
                }
                _preHandler = getter;
            }
            handler = getter != null ? getter.invoke(null) : null;
            Thread.UncaughtExceptionHandler ueh = handler instanceof Thread.UncaughtExceptionHandler ? (Thread.UncaughtExceptionHandler) handler : null;
            if (ueh != null) {
                ueh.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }
}
