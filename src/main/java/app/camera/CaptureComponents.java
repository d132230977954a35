/*
 * Builds a frame pipeline of the given width and height in a fixed order: first a FrameWriter,
 * then a FrameSource over that writer, then a DataHolder wrapping that source. Each part needs the
 * one before it.
 */
package app.camera;

import app.core.DataHolder;
import frames.FrameSource;
import frames.FrameWriter;

public final class CaptureComponents {
    public final FrameWriter frameWriter;
    public final FrameSource frameSource;
    public final DataHolder sink;

    public CaptureComponents(int width, int height) {
        this.frameWriter = new FrameWriter(width, height);
        this.frameSource = new FrameSource(this.frameWriter);
        this.sink = new DataHolder(27, this.frameSource);
    }
}
