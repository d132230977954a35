/*
 * Frame that lets PdfBoardExporter.exportBoard suspend and resume. The ArchiveTransaction, entry,
 * stream and previous fields carry that call's working values across suspensions.
 */
package app.board;

import java.io.IOException;

import app.archive.ArchiveTransaction;

import org.xmlpull.v1.XmlPullParserException;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ZipImportContinuation extends ContinuationImpl {

    public Object result;

    public ArchiveTransaction file;

    public Object entry;

    public Object stream;

    public ArchiveTransaction current;

    public Object value;

    public Comparable previous;

    public int label;

    public final PdfBoardExporter owner;

    public ZipImportContinuation(PdfBoardExporter owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object value) throws IOException, XmlPullParserException {

        // The resumed value is stored in value, and label's sign bit then marks the frame as
        // resuming before exportBoard is re-entered.
        this.value = value;

        this.label |= Integer.MIN_VALUE;

        return this.owner.exportBoard(null, null, this);

    }

}
