/*
 * Keeps the state of a suspended BoardRenderer.drawTileImage call across suspension: the target
 * size, the alpha, the main, back and overlay canvases, the layer and the OverlayController.
 * invokeSuspend stores the resumed value and re-enters drawTileImage.
 */
package app.sync;

import android.graphics.Canvas;
import app.board.layout.OverlayController;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CanvasLayerContinuation extends ContinuationImpl {
    public int height;
    public Canvas backCanvas;
    public float alpha;
    public final BoardRenderer this$0;
    public CanvasLayer layer;
    public Object result;
    public Canvas canvas;
    public int width;
    public OverlayController painter;
    public Canvas overlayCanvas;
    public int label;

    public CanvasLayerContinuation(BoardRenderer renderer, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = renderer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to flag resumption, leaving the lower bits of label unchanged.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.drawTileImage(null, null, null, null, 0.0f, this);
    }
}
