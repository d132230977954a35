package app.transition;

import android.graphics.RectF;

import com.quaranix.postit.feature.noteeditor.resize.NoteResizeView;

public interface BoundsSource {

    public static RectF getBounds(BoundsSource boundsSource) {
        RectF rect = new RectF();
        // Throws ClassCastException unless the source is a NoteResizeView.
        NoteResizeView view = (NoteResizeView) boundsSource;

        view.fillBounds(rect);
        return rect;
    }
}
