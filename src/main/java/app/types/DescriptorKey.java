/*
 * Holds a single Descriptor as an IntentUtils value, with no equals or hashCode of its own.
 */
package app.types;

import app.shape.IntentUtils;
import descriptors.Descriptor;

public final class DescriptorKey extends IntentUtils {
    public final Descriptor descriptor;

    public DescriptorKey(Descriptor descriptor) {
        this.descriptor = descriptor;
    }
}
