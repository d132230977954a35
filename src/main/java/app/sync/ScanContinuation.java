/*
 * Resume state for ImageRepository.getFileUri. invokeSuspend records the resume value, sets
 * label's sign bit and calls getFileUri with null and itself, returning its result.
 */
package app.sync;

import coroutines.Continuation;

public final class ScanContinuation extends Continuation {
    public Object result;
    public int label;

    public final ImageRepository owner;

    public ScanContinuation(ImageRepository imageRepository, Continuation continuation) {
        super(continuation);
        this.owner = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object fileUri = this.owner.getFileUri(null, this);
        return fileUri;
    }
}
