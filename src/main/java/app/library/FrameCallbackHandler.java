package app.library;

import android.graphics.drawable.Drawable;
import android.view.Choreographer;

/**
 * Frame callback that drives one of several per-frame jobs picked by kind. Kinds 0, 2 and the
 * rest are in FrameCallbackHandlerRest.java, out of the build (nothing makes them).
 */
public final class FrameCallbackHandler implements Choreographer.FrameCallback {
    public final int kind;
    public final Object target;

    public FrameCallbackHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        switch(this.kind) {
            case 1: {
                Drawable drawable = (Drawable)this.target;
                drawable.invalidateSelf();
                Choreographer.getInstance().postFrameCallback(this);
                break;
            }
        }

    }
}
