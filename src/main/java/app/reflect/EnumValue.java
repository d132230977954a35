/*
 * Pairs an e_2 source with an Enum constant; the source lives in AbstractAnnotated.
 */
package app.reflect;

import po.e_2;

public final class EnumValue extends AbstractAnnotated {
    public final Enum constant;

    public EnumValue(e_2 annotationSource, Enum value) {
        super(annotationSource);
        this.constant = value;
    }
}
