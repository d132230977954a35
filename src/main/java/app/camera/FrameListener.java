/*
 * Handles each image the ImageReader makes available by copying it into a pooled buffer and
 * handing that buffer on through a channel. If the scope is inactive or no buffer is free, the
 * frame is skipped. If processing fails, the failure is reported and the buffer goes back to the
 * pool. If the channel drops the frame, the buffer also goes back to the pool. So each buffer
 * taken from the pool ends up either in the channel or back in the pool, and the acquired image is
 * closed on every path.
 */
package app.camera;

import android.media.Image;
import android.media.ImageReader;

import com.quaranix.postit.capture.UnsupportedImageLayout;
import com.quaranix.postit.feature.capture.camera.CaptureCameraView;

import java.util.concurrent.ArrayBlockingQueue;

import channels.DroppedFrame;
import channels.EventChannel;
import channels.SendChannel;
import coroutines.CoroutineBuildersKt;
import coroutines.CoroutineScope;
import display.DisplayUtils;
import app.content.ErrorReporter;
import util.ActivityFinder;

public final class FrameListener implements ImageReader.OnImageAvailableListener {
    public final CoroutineScope scope;
    /**
     * The pool of reusable frame buffers. poll never blocks, so an empty pool means the frame is
     * skipped rather than waited for.
     */
    public final ArrayBlockingQueue bitmapBuffers;
    public final CaptureCameraView view;
    public final ImageProcessor imageProcessor;
    public final EventChannel deferredFrames;

    public FrameListener(CoroutineScope scope, ArrayBlockingQueue bitmapBuffers, CaptureCameraView view, ImageProcessor imageProcessor, EventChannel deferredFrames) {
        this.scope = scope;
        this.bitmapBuffers = bitmapBuffers;
        this.view = view;
        this.imageProcessor = imageProcessor;
        this.deferredFrames = deferredFrames;
    }

    @Override // android.media.ImageReader.OnImageAvailableListener
    public final void onImageAvailable(ImageReader imageReader) {
        CoroutineScope scope = this.scope;
        ArrayBlockingQueue bitmapBuffers = this.bitmapBuffers;
        CameraPreviewView view = this.view;
        ImageProcessor imageProcessor = this.imageProcessor;
        SendChannel deferredFrames = this.deferredFrames;
        // acquireNextImage can return null when nothing is queued, and then the method does
        // nothing.
        Image image = imageReader.acquireNextImage();
        if (image != null) {
            processing: {
                try {
                    // When the scope is no longer active, the image is closed without being
                    // processed.
                    if (CoroutineBuildersKt.isActive(scope)) {
                        Object bitmapPoll = bitmapBuffers.poll();
                        if (bitmapPoll != null) {
                            // Rotation is worked out for each frame from the view's current sensor
                            // orientation and display rotation, so a rotation change takes effect
                            // on the next frame.
                            int rotation = DisplayUtils.computeRotation(view.sensorOrientation, view.displayRotation);
                            try {
                                imageProcessor.processImage(bitmapPoll, image, rotation);
                            } catch (IllegalStateException e2) {
                                ErrorReporter.report(e2);
                                // The buffer goes back to the pool so a failed frame does not
                                // shrink it, and the break skips the send but still reaches the
                                // close below.
                                bitmapBuffers.add(bitmapPoll);
                                break processing;
                            } catch (UnsupportedImageLayout e3) {
                                ErrorReporter.report(e3);
                                bitmapBuffers.add(bitmapPoll);
                                break processing;
                            }
                            // A frame the channel does not take hands its buffer back to the pool.
                            if (deferredFrames.trySend(bitmapPoll) instanceof DroppedFrame) {
                                bitmapBuffers.add(bitmapPoll);
                            }
                        }
                    }
                } catch (Throwable th) {
                    // Any other throwable closes the image with that throwable as its cause and
                    // then carries on upward, so the close at the end is not reached twice.
                    try {
                        throw th;
                    } finally {
                        ActivityFinder.closeFinally(image, th);
                    }
                }
            }
            // Both the normal path and both early breaks arrive here, and the image is closed with
            // no cause.
            ActivityFinder.closeFinally(image, null);
            return;
        }
    }
}
