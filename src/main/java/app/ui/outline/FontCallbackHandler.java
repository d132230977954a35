/*
 * Reacts to FontCallback state and typeface updates according to kind. Kind 0 re-applies a Chip's
 * text and requests layout and a redraw. Any other kind marks a DrawingImageUuid dirty and
 * notifies its FontListener, if its reference still yields one.
 */
package app.ui.outline;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import drawing.DrawingImageUuid;

import drawing.FontListener;

import fonts.FontCallback;

public final class FontCallbackHandler extends FontCallback {
    /**
     * 0 means the target is a Chip, and any other value means a DrawingImageUuid. A mismatched
     * target fails with ClassCastException once a callback arrives.
     */
    public final int kind;
    public final Object target;

    public FontCallbackHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    private final void onIndexChanged(int i) {
    }

    @Override
    public final void onStateChanged(int i) {
        switch (this.kind) {
                // Kind 0 ignores state changes.
                case 0:
                        break;

                default:
                        DrawingImageUuid drawingImageUuid = (DrawingImageUuid)this.target;
                        // The flag is raised before notifying, so the listener already sees it.
                        // With no listener left, only the flag changes.
                        drawingImageUuid.dirty = true;
                        FontListener fontListener = (FontListener)drawingImageUuid.listenerRef.get();
                        if (fontListener == null) {
                        } else {
                                fontListener.notifyListener();
                               }
                        break;
               }
    }

    @Override
    public final void onTypefaceChanged(Typeface typeface, boolean z) {
        switch (this.kind) {
                case 0:
                        Chip chip = (Chip)this.target;
                        ContentUuid contentUuid = chip.s;
                        // Text is set again even when unchanged, then layout and redraw are
                        // requested so the chip is measured and drawn anew.
                        chip.setText(contentUuid.shouldDrawText ? contentUuid.text : chip.getText());
                        chip.requestLayout();
                        chip.invalidate();
                        break;

                default:
                        // Updates whose boolean flag is true leave drawing targets untouched.
                        if (!z) {
                                DrawingImageUuid drawingImageUuid = (DrawingImageUuid)this.target;
                                drawingImageUuid.dirty = true;
                                FontListener fontListener = (FontListener)drawingImageUuid.listenerRef.get();
                                if (fontListener == null) {
                                } else {
                                        fontListener.notifyListener();
                                       }
                           }
                        break;
               }
    }
}
