/*
 * Does one frame's work for a FrameCallbackHandler of the given kind on target and keeps the loop
 * alive by posting itself again while work remains. Kind 0 advances a scrolling view by the
 * elapsed time. Kind 2 refreshes a button's icon clips while it has a height. Any other kind runs
 * the due entries of a callback list and reposts through a lazily made helper.
 */
package app.library;

import android.os.SystemClock;
import android.view.Choreographer;

import com.quaranix.postit.common.ui.plusbutton.PlusButton;
import com.quaranix.postit.feature.library.ScrollingBoardsView;

import java.util.ArrayList;

import app.measurement.h4_2;

/**
 * Kinds 0, 2 and the rest of FrameCallbackHandler, which nothing makes: the boards' scroll
 * (ScrollingBoardsView posts its own frame callback), the plus button's icon clips
 * (PlusButton.DEFAULT_FLAGS has no file) and a library's frame tracker (w3, r8: no file).
 */
final class FrameCallbackHandlerRest {
    static void doFrame(int kind, Object target, FrameCallbackHandler self, long frameTimeNanos) {
        switch(kind) {
            case 0: {
                ScrollingBoardsView view = (ScrollingBoardsView) target;
                long lastFrameTime = view.lastFrameTime;
                // Long.MIN_VALUE marks that there was no earlier frame, so the first frame only
                // records its time. Example: with spacingX 120 and frames 16,666,667 ns apart, the
                // elapsed time is 0.0167 s and the offset grows by 2.
                if (lastFrameTime != Long.MIN_VALUE) {
                    float elapsedSeconds = (frameTimeNanos - lastFrameTime) / 1.0E9F;
                    float scrollOffset = view.scrollOffset;
                    view.scrollOffset = view.spacingX * elapsedSeconds + scrollOffset;
                    view.invalidate();
                }

                view.lastFrameTime = frameTimeNanos;
                Choreographer.getInstance().postFrameCallback(self);
                break;
            }
            case 2: {
                PlusButton button = (PlusButton)target;
                int defaultFlags = PlusButton.DEFAULT_FLAGS;
                button.updateIconClips();
                // Reposting stops once savedHeight is 0 or less, which ends this loop.
                if (button.savedHeight > 0) {
                    Choreographer.getInstance().postFrameCallback(self);
                }
                break;
            }
            default: {
                w3.a_2 tracker = (w3.a_2) ((r8.q_2) ((h4_2) target).p).o;
                long frameTime = SystemClock.uptimeMillis();
                ArrayList callbacks = tracker.b;
                long now = SystemClock.uptimeMillis();

                int i;
                for(i = 0; i < callbacks.size(); ++i) {
                    w3.e_2 spec = (w3.e_2)callbacks.get(i);
                    if (spec != null) {
                        r.j_2 map = tracker.a;
                        Long date = (Long)map.getOrDefault(spec, null);
                        // An entry with no time in the map runs every frame. An entry whose time
                        // has passed is run and removed from the map. An entry whose time is still
                        // ahead is skipped.
                        if (date == null) {
                            spec.d(frameTime);
                        } else if (date < now) {
                            map.remove(spec);
                            spec.d(frameTime);
                        }
                    }
                }

                // Null entries are dropped only when the flag is set, walking backward so each
                // removal leaves the indices still to visit unchanged.
                if (tracker.e) {
                    for(i = callbacks.size() - 1; i >= 0; --i) {
                        if (callbacks.get(i) == null) {
                            callbacks.remove(i);
                        }
                    }

                    tracker.e = false;
                }

                // Only a non-empty list posts again, so the loop stops once every entry is gone.
                if (callbacks.size() > 0) {
                    if (tracker.d == null) {
                        tracker.d = new h4_2(tracker.c);
                    }

                    h4_2 provider = tracker.d;
                    Choreographer choreographer = (Choreographer) provider.q;
                    choreographer.postFrameCallback((FrameCallbackHandler) provider.r);
                }
            }
        }
    }
}
