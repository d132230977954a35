/*
 * Shared, stateless UiCustomizer whose customize does nothing, for callers that need a customizer
 * but want no change.
 */
package app.noteeditor;

import common.UiCustomizer;

public final class NoopListener implements UiCustomizer {

    public static final NoopListener INSTANCE = new NoopListener();

    @Override
    public final void customize(com.melsanor.apputils.appcompat.ui.UndoHistory component) {
    }
}
