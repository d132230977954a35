/*
 * Saves the canvas, layer and NoteGroup of a suspended BoardRenderer.drawCanvas call. drawCanvas
 * is static, so invokeSuspend passes the owning renderer as its first argument along with this
 * object.
 */
package app.sync;

import android.graphics.Canvas;
import app.board.layout.NoteGroup;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CanvasDrawContinuation extends ContinuationImpl {
    public Canvas canvas;
    public final BoardRenderer this$0;
    public CanvasLayer layer;
    public Object result;
    public NoteGroup painter;
    public int label;

    public CanvasDrawContinuation(BoardRenderer renderer, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = renderer;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to mark this frame as resumed and keeps the lower bits of label as
        // they were.
        this.label = this.label | Integer.MIN_VALUE;
        return BoardRenderer.drawCanvas(this.this$0, null, null, null, null, 0.0f, this);
    }
}
