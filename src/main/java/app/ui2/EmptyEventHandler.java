/*
 * Singleton DrawMode that adds no fields or methods of its own.
 */
package app.ui2;

import app.drawing.DrawMode;

public final class EmptyEventHandler extends DrawMode {
    public static final EmptyEventHandler INSTANCE = new EmptyEventHandler();
}
