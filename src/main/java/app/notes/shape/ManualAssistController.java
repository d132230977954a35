/*
 * Control surface for a manual-assist step that takes offsets and a Quadrilateral.
 */
package app.notes.shape;

import app.geo.Quadrilateral;

public interface ManualAssistController {
    void setOffset(float x, float y);

    boolean isReady();

    void reset();

    void setCallback(Quadrilateral quadrilateral);

    void finish();
}
