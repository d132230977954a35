/*
 * Suspend block that sets appearance bits on the host view from one boolean. create copies the
 * flag and view into a new instance bound to the given continuation, and invoke runs that copy's
 * invokeSuspend directly. invokeSuspend contains no suspension point. On API 30 and later it uses
 * the view's WindowInsetsController; earlier versions edit the view's system UI visibility flags.
 */
package app.insets;

import android.os.Build;
import android.view.View;
import android.view.WindowInsetsController;

public final class SystemBarsEffect extends sm.i_2 implements an.p_2 {
    public final boolean $lightStatusBars;
    public final View $view;

    public SystemBarsEffect(boolean z, View view, qm.d_2 continuation) {
        super(2, continuation);
        this.$lightStatusBars = z;
        this.$view = view;
    }

    @Override
    public final qm.d_2 create(Object obj, qm.d_2 continuation) {
        return new SystemBarsEffect(this.$lightStatusBars, this.$view, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SystemBarsEffect) create((up.y_2) obj, (qm.d_2) obj2)).invokeSuspend(mm.n_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        rm.a_2 coroutineSingletons = rm.a_2.COROUTINE_SUSPENDED;
        hn.j0_2.M(obj);
        if (Build.VERSION.SDK_INT >= 30) {
            // Worked values: a false flag gives 24 under mask 24, so those bits are set. A true
            // flag gives 0, so they are cleared.
            int i = !this.$lightStatusBars ? 24 : 0;
            WindowInsetsController windowInsetsController = this.$view.getWindowInsetsController();
            // A null controller ends the block with IllegalStateException rather than skipping the
            // update.
            if (windowInsetsController == null) {
                throw new IllegalStateException("Required value was null.");
            }
            windowInsetsController.setSystemBarsAppearance(i, 24);
        } else {
            View view = this.$view;
            // -8209 is the bitwise complement of 8208, so the true case clears exactly the bits
            // the false case sets. This matches the API 30 branch, where false sets and true
            // clears.
            view.setSystemUiVisibility(this.$lightStatusBars ? view.getSystemUiVisibility() & (-8209) : view.getSystemUiVisibility() | 8208);
        }
        return mm.n_2.a;
    }
}
