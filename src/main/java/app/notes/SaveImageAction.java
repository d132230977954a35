/*
 * Runs as a two-argument suspend lambda bound to a NoteImageBatch: create makes a copy holding the
 * sink in value, and invokeSuspend reads that sink back and hands its output stream to the batch
 * image's writeTo.
 */
package app.notes;

import com.quaranix.postit.azurebackend.model.AnnotatableImage;

import an.Function2;
import hn.ResultKt;
import mm.Unit;
import oq.BufferedSink;
import app.callback.Continuation;
import rm.CoroutineSingletons;
import sm.SuspendLambda;

/** Writes the batch image into the given sink. */
public final class SaveImageAction extends SuspendLambda implements Function2 {
  public Object value;
  public final NoteImageBatch owner;

  public SaveImageAction(NoteImageBatch owner, Continuation completion) {
    super(2, completion);
    this.owner = owner;
  }

  @Override
  public final Continuation create(Object value, Continuation completion) {
    SaveImageAction action = new SaveImageAction(owner, completion);
    action.value = value;
    return action;
  }

  @Override
  public final Object invoke(Object sink, Object completion) {
    // Each call builds its own copy holding that sink; the write runs inside invokeSuspend with no
    // suspension point, its return value is dropped, and invoke always returns Unit.
    SaveImageAction action = (SaveImageAction) create((BufferedSink) sink, (Continuation) completion);
    Unit unit = Unit.INSTANCE;
    action.invokeSuspend(unit);
    return unit;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
    ResultKt.throwOnFailure(result);
    BufferedSink sink = (BufferedSink) this.value;
    // The compress format comes from AnnotatableImage.Companion and 80 is passed straight through
    // as writeTo's third argument.
    owner.image.writeTo(sink.outputStream(), AnnotatableImage.Companion.getCOMPRESS_FORMAT(), 80);
    return Unit.INSTANCE;
  }
}
