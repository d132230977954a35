/*
 * Value type pairing a painter with a content description. Equals holds for the same instance, or
 * for another NavigationIcon whose painter and description are both equal by equals. hashCode is
 * description hash + 31 × painter hash, so equal instances hash alike. A null field on this
 * instance makes hashCode throw, and equals can throw once past the identity check.
 */
package app.insets;

import c1.p0_2;

public final class NavigationIcon {
    public final String contentDescription;
    public final p0_2 painter;

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof NavigationIcon) {
                NavigationIcon navigationIcon = (NavigationIcon) obj;
                if (this.painter.equals(navigationIcon.painter) && this.contentDescription.equals(navigationIcon.contentDescription)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        return this.contentDescription.hashCode() + (this.painter.hashCode() * 31);
    }

    public final String toString() {
        return "NavigationIcon(painter=" + this.painter + ", contentDescription=" + this.contentDescription + ")";
    }

    public NavigationIcon(p0_2 painter, String str) {
        this.painter = painter;
        this.contentDescription = str;
    }
}
