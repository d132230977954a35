/*
 * Frame for resuming BoardFileExporter's readOrientation step, which it reaches through the static
 * access$readOrientation method with the owner passed explicitly.
 */
package app.board;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ExportBoardContinuation extends ContinuationImpl {

    public Object result;

    public int label;

    public final BoardFileExporter owner;

    public ExportBoardContinuation(BoardFileExporter owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // label's sign bit marks the frame as resuming, and result holds the resumed value.
        this.label |= Integer.MIN_VALUE;

        return BoardFileExporter.access$readOrientation(this.owner, null, this);

    }

}
