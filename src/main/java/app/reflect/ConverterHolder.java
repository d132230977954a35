/*
 * Singleton with a mutable static t_2 converter slot that starts out null.
 */
package app.reflect;

import app.core.t_2;

public final class ConverterHolder {
    public static final ConverterHolder INSTANCE = new ConverterHolder();
    public static t_2 converter;
}
