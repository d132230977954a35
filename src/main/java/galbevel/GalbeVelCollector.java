package galbevel;

import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment;

import fragments.FragmentLauncher;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Shows the error dialogs.
 */
public final class GalbeVelCollector implements FlowCollector {

    public final int variant;
    public final GalbeVelFragment fragment;

    public GalbeVelCollector(GalbeVelFragment fragment, int variant) {
        this.variant = variant;
        this.fragment = fragment;
    }

    @Override
    public final Object emit(Object value, Continuation cont) {
        // The variant picks the dialog: 0 expects TrelloLinkError, 1 MiroLinkError and anything
        // else LucidLinkError. A value of another type throws ClassCastException.
        switch (variant) {
            case 0:
                FragmentLauncher.showFragment(fragment.trelloLinkFailureDialog, (TrelloLinkError) value, 14);
                return Unit.INSTANCE;
            case 1:
                FragmentLauncher.showFragment(fragment.miroLinkFailureDialog, (MiroLinkError) value, 14);
                return Unit.INSTANCE;
            default:
                FragmentLauncher.showFragment(fragment.lucidLinkFailureDialog, (LucidLinkError) value, 14);
                return Unit.INSTANCE;
        }
    }
}
