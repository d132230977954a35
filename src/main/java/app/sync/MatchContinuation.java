/*
 * Resume state for ImageRepository.lookupImage. invokeSuspend stores the resume value, sets
 * label's sign bit and calls lookupImage with null and itself; the ParcelableUuid2 and
 * BoardPresenter fields are not read in this class.
 */
package app.sync;

import app.content.ParcelableUuid2;
import app.noteeditor.BoardPresenter;

import coroutines.Continuation;

public final class MatchContinuation extends Continuation {
    public ParcelableUuid2 L$0;
    public BoardPresenter L$1;
    public Object result;
    public int label;

    public final ImageRepository owner;

    public MatchContinuation(ImageRepository imageRepository, Continuation continuation) {
        super(continuation);
        this.owner = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object image = this.owner.lookupImage(null, this);

        return image;
    }
}
