/*
 * Holds a single static default value, created once at class load from a ContentViewFactory.
 */
package app.debugmenu;

import app.capture2.ContentViewFactory;

public abstract class ComposeDefaults {

    public static final i0.b2_2 DEFAULT_VALUE = i0.z_2.L(new ContentViewFactory(10));
}
