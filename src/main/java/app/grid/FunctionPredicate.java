/*
 * Adapts a Kotlin one-argument function to a Java Predicate by invoking it and unboxing the result
 * as a Boolean; every kind takes that same path.
 */
package app.grid;

import java.util.function.Predicate;

public final class FunctionPredicate implements Predicate {
    public final kotlin.jvm.functions.Function1 function;
    public final int kind;

    public FunctionPredicate(kotlin.jvm.functions.Function1 function, int kind) {
        this.kind = kind;
        this.function = function;
    }

    @Override
    public final boolean test(Object item) {
        switch(this.kind) {
            default:
                return (Boolean)this.function.invoke(item);
        }
    }
}
