/*
 * Holds the state of a suspended ImageRepository.importUri call across suspension: the NoteId
 * source, the target ImageSize, the overwrite flag, the Uri and the File. invokeSuspend saves the
 * resumed value and re-enters importUri with this object.
 */
package app.sync;

import android.net.Uri;
import app.enhance.data.ImageSize;
import app.geo.NoteId;
import java.io.File;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class UriImportContinuation extends ContinuationImpl {
    public final ImageRepository this$0;
    public Object result;
    public NoteId source;
    public ImageSize target;
    public boolean overwrite;
    public Uri uri;
    public File file;
    public int label;

    public UriImportContinuation(ImageRepository imageRepository, Continuation continuation) {
        super(continuation);
        this.this$0 = imageRepository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to flag this frame as resumed while the lower bits of label stay
        // unchanged.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.importUri(null, null, false, this);
    }
}
