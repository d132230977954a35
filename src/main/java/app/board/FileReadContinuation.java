/*
 * Frame that lets BoardTextExporter.export suspend and resume. It keeps the File and the ItemId in
 * document across the suspension and takes the resumed value into result.
 */
package app.board;

import app.geo.ItemId;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.File;

public final class FileReadContinuation extends ContinuationImpl {

    public Object result;

    public File file;

    public ItemId document;

    public int label;

    public final BoardTextExporter owner;

    public FileReadContinuation(BoardTextExporter owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // label's sign bit marks the resume before export runs again with this frame.
        this.label |= Integer.MIN_VALUE;

        return this.owner.export(null, null, this);

    }

}
