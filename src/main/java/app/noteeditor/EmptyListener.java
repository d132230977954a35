/*
 * UiCustomizer whose customize does nothing; it only keeps a reference to the NoteLayer it was
 * built with.
 */
package app.noteeditor;

import app.drawing.NoteLayer;
import common.UiCustomizer;

public final class EmptyListener implements UiCustomizer {

    public final NoteLayer target;

    public EmptyListener(NoteLayer target) {
        this.target = target;
    }

    @Override
    public final void customize(com.melsanor.apputils.appcompat.ui.UndoHistory component) {
    }
}
