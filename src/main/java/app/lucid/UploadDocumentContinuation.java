/*
 * Resume frame for LucidRepository.uploadDocument, keeping the MultipartBody in L$0 across the
 * suspension. invokeSuspend stores the delivered result and re-enters uploadDocument, passing null
 * for both regular arguments and this frame.
 */
package app.lucid;

import okhttp3.MultipartBody;

import coroutines.Continuation;

public final class UploadDocumentContinuation extends Continuation {
    public MultipartBody L$0;
    public int label;
    public final LucidRepository this$0;
    public Object result;
    
    public UploadDocumentContinuation(LucidRepository repository, Continuation completion) {
        super(completion);
        this$0 = repository;
    }
    
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks the state machine as resumed
        label |= 0x80000000;
        return this$0.uploadDocument(null, null, this);
    }
}
