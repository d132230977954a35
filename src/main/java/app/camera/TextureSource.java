/*
 * A SurfaceSource wrapping one SurfaceTexture, stored as passed in and never replaced.
 */
package app.camera;

import android.graphics.SurfaceTexture;

public final class TextureSource extends SurfaceSource {
    public final SurfaceTexture texture;

    public TextureSource(SurfaceTexture texture) {
        this.texture = texture;
    }
}
