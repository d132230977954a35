/*
 * Holds the resume state for CapturePreviewPresenter.captureAndDetect: fields for a detection
 * result, note source, folder id, capture image, title and two parcelables, plus label and result.
 * On resume, invokeSuspend records the value and re-enters captureAndDetect with null arguments
 * and this object, so these fields are the only state handed back.
 */
package app.capture4;

import android.os.Parcelable;

import app.geo.AbstractId;
import app.geo.FolderId;

import com.quaranix.postit.capture.CaptureImage;
import com.quaranix.postit.capture.NoteDetectionResult;

import sm.c_2;

public final class CaptureContinuation extends c_2 {
  public NoteDetectionResult detection;

  public AbstractId noteSource;

  public final CapturePreviewPresenter owner;

  public FolderId noteRecord;

  public CaptureImage captureImage;

  public int label;

  public String title;

  public Object result;

  public Parcelable inputParcelable;

  public Parcelable outputParcelable;

  public CaptureContinuation(CapturePreviewPresenter arg1, c_2 arg2) {
    super(arg2);
    this.owner = arg1;
  }

  @Override
  public final Object invokeSuspend(Object arg2) {
    this.result = arg2;
    // Sets bit 31, so a label of 2 becomes 0x80000002, which is negative as an int.
    this.label |= 0x80000000;
    return CapturePreviewPresenter.captureAndDetect(this.owner, null, null, null, null, this);
  }
}
