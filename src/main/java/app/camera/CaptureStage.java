/*
 * An empty abstract base type that both CaptureFlows and Mode extend.
 */
package app.camera;

public abstract class CaptureStage {
}
