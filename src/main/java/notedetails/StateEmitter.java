/*
 * Flow collector for a NoteDetailsFragment with two modes. Mode 0 casts each value to OcrErrorType
 * and passes it, with the fragment's errorReporter and 14, to hn.j0_2.I. Any other mode casts the
 * value to Boolean: true calls hn.j0_2.r on loadingIndicator and false calls hn.j0_2.H. Both modes
 * return mm.n_2.a directly, and a value of the wrong type throws ClassCastException.
 */
package notedetails;

import com.quaranix.postit.feature.notedetails.NoteDetailsFragment;

import app.content.OcrErrorType;

public final class StateEmitter implements xp.j_2 {
    public final int mode;
    public final NoteDetailsFragment fragment;

    public StateEmitter(NoteDetailsFragment noteDetailsFragment, int i) {
        mode = i;
        fragment = noteDetailsFragment;
    }

    @Override
    public final Object emit(Object obj, qm.d_2 continuation) {
        int i = mode;
        NoteDetailsFragment noteDetailsFragment = fragment;
        switch (i) {
            case 0:
                hn.j0_2.I(noteDetailsFragment.errorReporter, (OcrErrorType) obj, 14);
                return mm.n_2.a;
            default:
                if (((Boolean) obj).booleanValue()) {
                    hn.j0_2.r(noteDetailsFragment.loadingIndicator, false);
                } else {
                    hn.j0_2.H(noteDetailsFragment.loadingIndicator, 6);
                }
                return mm.n_2.a;
        }
    }
}
