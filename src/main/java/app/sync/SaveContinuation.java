/*
 * Resume state for ImageRepository.createCapture. invokeSuspend stores the resume value, sets
 * label's sign bit and calls createCapture with null and itself; the two Object fields and the
 * ArchiveTransaction field are not read here.
 */
package app.sync;

import archive.ArchiveTransaction;

import coroutines.Continuation;

public final class SaveContinuation extends Continuation {
    public Object L$0;
    public Object L$1;
    public ArchiveTransaction L$2;
    public Object result;
    public int label;

    public final ImageRepository owner;

    public SaveContinuation(ImageRepository imageRepository, Continuation continuation) {
        super(continuation);
        this.owner = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object createCapture = this.owner.createCapture(null, this);
        return createCapture;
    }
}
