/*
 * Resume state passed to CapturePreviewPresenter.enhanceNotes, with fields for a detection result,
 * a capture image and a boolean. invokeSuspend stores the value, sets bit 31 of label and
 * re-enters enhanceNotes with nulls, false and this object.
 */
package app.capture4;

import com.quaranix.postit.capture.CaptureImage;
import com.quaranix.postit.capture.NoteDetectionResult;

import sm.c_2;

public final class DetectNoteContinuation extends c_2 {
  public NoteDetectionResult detection;

  public boolean flag;

  public final CapturePreviewPresenter owner;

  public CaptureImage captureImage;

  public int label;

  public Object result;

  public DetectNoteContinuation(CapturePreviewPresenter arg1, c_2 arg2) {
    super(arg2);
    this.owner = arg1;
  }

  @Override
  public final Object invokeSuspend(Object arg2) {
    this.result = arg2;
    this.label |= 0x80000000;
    return this.owner.enhanceNotes(null, null, false, this);
  }
}
