/*
 * Saves the ResourceId source and the ImageLoader stage of a suspended ImageRepository.readFile
 * call. invokeSuspend stores the resumed value and calls readFile again, passing on the
 * FileNotFoundException that readFile declares.
 */
package app.sync;

import app.geo.ResourceId;
import java.io.FileNotFoundException;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FileReadContinuation extends ContinuationImpl {
    public final ImageRepository this$0;
    public Object result;
    public ResourceId source;
    public ImageLoader stage;
    public int label;

    public FileReadContinuation(ImageRepository imageRepository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) throws FileNotFoundException {
        this.result = result;
        // Sets the sign bit to mark resumption while the lower bits of label stay unchanged.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.readFile(null, this);
    }
}
