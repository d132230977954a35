/*
 * Deferred action whose kind chooses what invoke computes for its NoteUuid owner. Kind 0 performs
 * a descriptor lookup check and returns null. Kind 1 resolves the type parameters of the owner's
 * source class. Every other kind returns Descriptors.compute(owner).
 */
package app.types;

import java.util.ArrayList;

import callbacks.Action0;
import collections.CollectionUtils;
import descriptors.Descriptors;
import descriptors.ResolvedTypeParameter;
import lookup.DescriptorLookup;
import resolve.Components;
import resolve.TypeParameterResolver;
import source.SourceClass;
import source.TypeParameter;

public final class DeferredComputation implements Action0 {
    public final int kind;
    public final NoteUuid owner;

    public DeferredComputation(NoteUuid noteUuid, int kind) {
        this.kind = kind;
        this.owner = noteUuid;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                if (DescriptorLookup.find(this.owner) != null) {
                    ((Components) this.owner.outerContext.components).cache.getClass();
                }
                return null;
            case 1:
                NoteUuid noteUuid = this.owner;
                SourceClass sourceClass = noteUuid.sourceClass;
                ArrayList typeParameters = sourceClass.getTypeParameters();
                ArrayList arrayList = new ArrayList<>(CollectionUtils.sizeOrDefault(typeParameters, 10));
                // Parameters are resolved in the order getTypeParameters returns them, so the
                // result lines up index by index with that list. A parameter that fails to resolve
                // aborts the whole call with AssertionError rather than leaving a gap.
                for (TypeParameter typeParameter : (ArrayList<TypeParameter>) typeParameters) {
                    ResolvedTypeParameter resolved = ((TypeParameterResolver) noteUuid.innerContext.resolver).resolve(typeParameter);
                    if (resolved != null) {
                        arrayList.add(resolved);
                    } else {
                        throw new AssertionError("Parameter " + typeParameter + " surely belongs to class " + sourceClass + ", so it must be resolved");
                    }
                }
                return arrayList;
            default:
                return Descriptors.compute(this.owner);
        }
    }
}
