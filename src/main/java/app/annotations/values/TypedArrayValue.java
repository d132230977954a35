package app.annotations.values;

import java.util.List;

import lambdas.SelectorLambda;

import types.TypeRef;

/**
 * ArrayValue that keeps its element type in a field and also hands it to a SelectorLambda, using a
 * different selector than createArrayValue.
 */
public final class TypedArrayValue extends ArrayValue {
    public final TypeRef type;

    public TypedArrayValue(List list, TypeRef type) {
        super(list, new SelectorLambda(8, type));
        this.type = type;
    }
}
