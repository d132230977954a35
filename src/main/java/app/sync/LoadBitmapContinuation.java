/*
 * Resume state for ImageRepository.saveBitmap. invokeSuspend stores the resume value, sets label's
 * sign bit and calls saveBitmap with two nulls and this object; the Bitmap and File fields are not
 * read here.
 */
package app.sync;

import android.graphics.Bitmap;

import java.io.File;

import coroutines.Continuation;

public final class LoadBitmapContinuation extends Continuation {
    public Bitmap L$0;
    public File L$1;

    public final ImageRepository owner;
    public Object result;
    public int label;

    public LoadBitmapContinuation(ImageRepository imageRepository, Continuation continuation) {
        super(continuation);
        this.owner = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object saved = this.owner.saveBitmap(null, null, this);
        return saved;
    }
}
