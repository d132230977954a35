/*
 * Draws a fixed bitmap stretched over the box that ContactIntentFactory reports for this layer.
 * Tinting returns the same element unchanged, and the layer always reports that it has content.
 */
package app.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.geo.SizeClass;

import app.intents.ContactIntentFactory;

public final class BitmapElement implements DrawLayer {
    public final Bitmap bitmap;

    @Override
    public final DrawLayer withTint(int color) {
        return this;
    }

    public final SizeClass placement;

    public final Paint paint;

    public BitmapElement(Bitmap bitmap, SizeClass placement) {
        this.bitmap = bitmap;
        this.placement = placement;
        // Smooths the bitmap when it is scaled.
        this.paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    @Override
    public final SizeClass getPlacement() {
        return this.placement;
    }

    @Override
    public final boolean hasContent() {
        return true;
    }

    @Override
    public final void draw(Canvas canvas) {
        float boxWidth = ContactIntentFactory.widthOf(this);
        // Each axis is scaled on its own as box size over bitmap size, so the aspect ratio is not
        // kept; e.g. a 300 by 100 box and a 150 by 100 bitmap give scaleX 2 and scaleY 1.
        float scaleX = boxWidth / bitmap.getWidth();
        float scaleY = ContactIntentFactory.heightOf(this) / bitmap.getHeight();

        // Restoring in finally undoes the scale even if drawBitmap throws.
        int saveCount = canvas.save();
        canvas.scale(scaleX, scaleY, 0.0f, 0.0f);
        try {
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, this.paint);
        } finally {
            canvas.restoreToCount(saveCount);
        }
    }
}
