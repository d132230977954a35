/*
 * A zero-argument callback for a NoteDetailsFragment whose behaviour depends on mode. Mode 0
 * returns c() called on the o1_2 that j5.r_2.s yields for the fragment. Any other mode launches a
 * NoteDetailsDelayedAction in the fragment's started scope, but only while the fragment is
 * started.
 */
package notedetails;

import com.quaranix.postit.feature.notedetails.NoteDetailsFragment;

import app.navigation.o1_2;

public final class OcrRetryAction implements an.a_2 {
    public final int mode;
    public final NoteDetailsFragment fragment;

    @Override
    public final Object invoke() {
        int i = mode;
        NoteDetailsFragment noteDetailsFragment = fragment;
        switch (i) {
            case 0:
                hn.x_2[] kPropertyArr = NoteDetailsFragment.delegatedProperties;
                return ((o1_2) j5.r_2.s(noteDetailsFragment)).c();
            default:
                if (noteDetailsFragment.isStarted()) {
                    up.a0_2.B(noteDetailsFragment.getStartedScope(), null, null, new NoteDetailsDelayedAction(noteDetailsFragment, null, 2), 3);
                }
                // Mode 1 returns mm.n_2.a whether or not the launch happened.
                return mm.n_2.a;
        }
    }

    public OcrRetryAction(NoteDetailsFragment noteDetailsFragment, int i) {
        mode = i;
        fragment = noteDetailsFragment;
    }
}
