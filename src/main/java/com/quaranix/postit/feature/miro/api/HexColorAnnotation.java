/*
 * Supplies a runtime instance of the HexColor annotation, so code that expects an annotation
 * object, such as a Moshi qualifier set, can be given one directly.
 */
package com.quaranix.postit.feature.miro.api;

import com.quaranix.postit.common.moshi.HexColor;

public final class HexColorAnnotation implements HexColor {
    public final int variant;

    public HexColorAnnotation(int variant) {
        this.variant = variant;
    }

    @Override
    public final Class annotationType() {
        return HexColor.class;
    }

    @Override
    public final boolean equals(Object other) {
        // Any HexColor counts as equal and the hash is 0, matching how an annotation with no
        // members compares and hashes.
        return other instanceof HexColor;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final String toString() {
        return "@com.quaranix.postit.common.moshi.HexColor()";
    }
}
