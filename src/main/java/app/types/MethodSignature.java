/*
 * Value object for a method signature: return type, value parameters, type parameters and errors.
 * equals and hashCode both use exactly these four fields. toString also prints fixed
 * receiverType=null and hasStableParameterNames=false entries that are not stored in the object.
 */
package app.types;

import java.util.ArrayList;
import java.util.List;

import app.notes2.DbUtils;
import app.layout.DimensionResolver;
import typemodel.TypeModel;

public final class MethodSignature {
    public final List errors;
    public final TypeModel returnType;
    public final ArrayList typeParameters;
    public final List valueParameters;

    public MethodSignature(TypeModel returnType, List valueParameters, ArrayList typeParameters, List errors) {
        this.returnType = returnType;
        this.valueParameters = valueParameters;
        this.typeParameters = typeParameters;
        this.errors = errors;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MethodSignature)) {
            return false;
        }
        MethodSignature methodSignature = (MethodSignature) obj;
        // All four fields are dereferenced here and in hashCode, so none may be null when these
        // methods run.
        return this.returnType.equals(methodSignature.returnType) && this.valueParameters.equals(methodSignature.valueParameters) && this.typeParameters.equals(methodSignature.typeParameters) && this.errors.equals(methodSignature.errors);
    }

    @Override
    public final int hashCode() {
        // 961 is 31 times 31, which places the return type's hash ahead of the value parameters in
        // the 31-based mixing.
        return this.errors.hashCode() + DbUtils.combineHashFlag((this.typeParameters.hashCode() + DimensionResolver.combineHash(this.returnType.hashCode() * 961, 31, this.valueParameters)) * 31, 31, false);
    }

    @Override
    public final String toString() {
        return "MethodSignatureData(returnType=" + this.returnType + ", receiverType=null, valueParameters=" + this.valueParameters + ", typeParameters=" + this.typeParameters + ", hasStableParameterNames=false, errors=" + this.errors + ")";
    }
}
