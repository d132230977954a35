/*
 * A stateless SurfaceSource with one shared instance, holding no texture, unlike TextureSource.
 */
package app.camera;

public final class NoSource extends SurfaceSource {
    public static final NoSource Instance = new NoSource();
}
