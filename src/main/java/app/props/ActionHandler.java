/*
 * Single-method callback that takes a DelegateHolder and a CameraEvent and returns nothing.
 */
package app.props;

import app.core.DelegateHolder;

import camera.CameraEvent;

public interface ActionHandler {
    void handle(DelegateHolder holder, CameraEvent event);
}
