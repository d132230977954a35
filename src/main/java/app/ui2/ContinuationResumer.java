/*
 * When run, hands the stored continuation either to its own resumeWith with mm.n_2.a or, for
 * variant 1, to vp.d_2.a.
 */
package app.ui2;

import android.view.View;

public final class ContinuationResumer implements Runnable {
    public final int variant;
    public final up.k_2 continuation;

    /**
     * This constructor always sets variant 0, whatever view is passed.
     */
    public ContinuationResumer(View view, up.k_2 callback2) {
        this.variant = 0;
        this.continuation = callback2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.variant;
        up.k_2 callback2 = this.continuation;
        // Variants 0 and 2, and every value other than 1, resume with the same argument; only 1
        // takes a different path.
        switch (i) {
            case 0:
                callback2.resumeWith(mm.n_2.a);
                return;
            case 1:
                vp.d_2.a(callback2);
                return;
            case 2:
                callback2.resumeWith(mm.n_2.a);
                return;
            default:
                callback2.resumeWith(mm.n_2.a);
                return;
        }
    }

    public ContinuationResumer(up.k_2 callback2, int i) {
        this.variant = i;
        this.continuation = callback2;
    }
}
