/*
 * Runs the body of a warm-up coroutine task chosen by taskId and returns Unit without ever
 * suspending. Cases 0 and 1 take the same steps. First they rethrow a failed resume result. Then
 * they look up a string for the raw export OCR animation through h_2.e and pass it to h_2.a
 * together with a g. The g is built from a weak reference to the context, the application context
 * and the resource id. Any other taskId throws IllegalArgumentException.
 */
package app.imagecache;

import android.content.Context;

import com.quaranix.postit.R;

import java.lang.ref.WeakReference;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import r6.g;
import r6.h_2;

/**
 * Kinds 0 and 1 of CacheWarmupTask: the warm-up of the raw export animation, which nothing in the
 * build starts (r6's animation loader and R.raw.export_ocr_animation have no file).
 */
final class CacheWarmupTaskRest {
    static Object invokeSuspend(int taskId, Context appContext, Object resumeResult) {
        Object returnValue;
        switch (taskId) {
            case 0:
                Object result = CoroutineSingletons.COROUTINE_SUSPENDED;
                
                // throwOnFailure rethrows the exception held by a failed Result, so a failure in
                // the previous step stops the task here.
                ResultKt.throwOnFailure(resumeResult);
                Context rawRes2 = appContext;
                int idk = R.raw.export_ocr_animation;
                String rawResource2 = h_2.e(rawRes2, idk);
                WeakReference ref = new WeakReference(rawRes2);
                g listener = new g(ref, rawRes2.getApplicationContext(), idk);
                h_2.a(rawResource2, listener);
                returnValue = Unit.INSTANCE;
                return returnValue;
            case 1:
                Object result2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                
                ResultKt.throwOnFailure(resumeResult);
                Context rawRes3 = appContext;
                int idk2 = R.raw.export_ocr_animation;
                String rawResource3 = h_2.e(rawRes3, idk2);
                WeakReference ref2 = new WeakReference(rawRes3);
                g listener2 = new g(ref2, rawRes3.getApplicationContext(), idk2);
                h_2.a(rawResource3, listener2);
                returnValue = Unit.INSTANCE;
                return returnValue;
            default:
                throw new IllegalArgumentException();
        }
    }
}
