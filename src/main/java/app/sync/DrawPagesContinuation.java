/*
 * Resume state for BoardRenderer.drawTiles, whose flag field is named i rather than label.
 * invokeSuspend stores the resume value, ORs Integer.MIN_VALUE into i and calls drawTiles with
 * nulls, 0.0f and this object.
 */
package app.sync;

import android.graphics.Canvas;

import java.util.Iterator;
import java.util.Map;

import coroutines.Continuation;

public final class DrawPagesContinuation extends Continuation {
    public int I$0;
    public Map L$0;
    public StyleConfig L$1;
    public Canvas L$2;
    public Canvas L$3;
    public Iterator L$4;
    public float scale;

    public int i;
    public final BoardRenderer owner;

    public Object result;

    public DrawPagesContinuation(BoardRenderer boardRenderer, Continuation continuation) {
        super(continuation);
        this.owner = boardRenderer;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Only the sign bit changes, so i = 3 becomes Integer.MIN_VALUE + 3.
        this.i |= Integer.MIN_VALUE;
        return this.owner.drawTiles(null, null, null, null, 0.0f, this);
    }
}
