/*
 * An empty abstract base type that both NoSource and TextureSource extend.
 */
package app.camera;

public abstract class SurfaceSource {
}
