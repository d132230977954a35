/*
 * Wraps a raw Class as a d_2: getType returns the class itself, and getAnnotations always returns
 * the shared x_2.o collection.
 */
package app.reflect;

import go.d_2;

import java.lang.reflect.Type;
import java.util.Collection;

import nm.x_2;

public final class ClassType extends DrawTilesContinuation implements d_2 {
    public final Class rawClass;

    public ClassType(Class clazz) {
        this.rawClass = clazz;
    }

    @Override
    public final Type getType() {
        return this.rawClass;
    }

    @Override
    public final Collection getAnnotations() {
        return x_2.o;
    }
}
