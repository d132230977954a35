/*
 * Holds one shared float constant, a default padding of 16.
 */
package ui.layout;

public abstract class Dimens {
    public static final float defaultPadding = 16f;
}
