/*
 * Orders Descriptor objects by the value of the key that DescriptorLookup.keyOf gives each one.
 * Passing a non-Descriptor argument throws ClassCastException.
 */
package app.types;

import java.util.Comparator;

import app.callback.ComparatorUtils;
import descriptors.Descriptor;
import lookup.DescriptorLookup;

public final class DescriptorComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        return ComparatorUtils.compareValues(DescriptorLookup.keyOf((Descriptor) first).key.value, DescriptorLookup.keyOf((Descriptor) second).key.value);
    }
}
