/*
 * Frame that lets ImageExporter.compress suspend and resume. The scope, quality, width and format
 * fields keep that call's values across the suspension point, and result takes the value delivered
 * on resume.
 */
package app.board;

import android.graphics.Bitmap;

import app.io.ContentScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CompressContinuation extends ContinuationImpl {

    public ContentScope scope;

    public Object result;

    public int quality;

    public int width;

    public Bitmap.CompressFormat format;

    public int label;

    public final ImageExporter owner;

    public CompressContinuation(ImageExporter owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // Setting label's sign bit flags a resumption, and compress then runs again with this
        // frame.
        this.label |= Integer.MIN_VALUE;

        return this.owner.compress(null, 0, null, null, 0, this);

    }

}
