/*
 * Keeps the TagId source and the ImageLoader stage of a suspended ImageRepository.loadFile call.
 * invokeSuspend re-enters loadFile, so it declares FileNotFoundException to let loadFile's checked
 * exception pass through.
 */
package app.sync;

import app.geo.TagId;
import java.io.FileNotFoundException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileLoadContinuation extends ContinuationImpl {
    public final ImageRepository this$0;
    public Object result;
    public TagId source;
    public ImageLoader stage;
    public int label;

    public FileLoadContinuation(ImageRepository imageRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) throws FileNotFoundException {
        this.result = result;
        // Sets the sign bit to flag this frame as resumed and keeps the lower bits of label.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.loadFile(null, this);
    }
}
