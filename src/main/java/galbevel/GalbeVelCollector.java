/*
 * Flow collector that opens the fragment's link-failure dialog for each emitted error; the variant
 * chosen at construction decides which service's dialog and error type are used.
 */
package galbevel;

import com.quaranix.postit.feature.settings.galbevel.GalbeVelFragment;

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
        // 0 is Trello, 1 Miro, any other value Lucid. A value of another type throws
        // ClassCastException. Returns Unit without suspending.
        switch (variant) {
            case 0:
                fragment.getTrelloLinkFailureDialog().launch((TrelloLinkError) value);
                return Unit.INSTANCE;
            case 1:
                fragment.getMiroLinkFailureDialog().launch((MiroLinkError) value);
                return Unit.INSTANCE;
            default:
                fragment.getLucidLinkFailureDialog().launch((LucidLinkError) value);
                return Unit.INSTANCE;
        }
    }
}
