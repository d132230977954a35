/*
 * Holds one shared CameraEvent instance, created at class load, as DEFAULT.
 */
package app.defaults;

import ao.CameraEvent;

public abstract class Defaults {
    public static final CameraEvent DEFAULT = new CameraEvent();
}
