package app.transition;

import android.graphics.RectF;

/**
 * A view whose content bounds a transition starts from or lands on (the note resize view's note).
 */
public interface BoundsSource {

    /** Sets [output] to the content's bounds in the view and returns it. */
    RectF getBounds(RectF output);

    public static RectF getBounds(BoundsSource boundsSource) {
        RectF rect = new RectF();
        boundsSource.getBounds(rect);
        return rect;
    }
}
