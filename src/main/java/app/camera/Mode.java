/*
 * A CaptureStage with two shared instances, Preview and Capture, told apart by reference.
 */
package app.camera;

public final class Mode extends CaptureStage {
    public static final Mode Preview = new Mode();
    public static final Mode Capture = new Mode();
}
