/*
 * Final pair of two nullable objects with value equality: two pairs are equal when both components
 * match under Objects.equals.
 */
package util;

public final class Pair2 {
    public final Object first;
    public final Object second;

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean result = false;
        // Any argument that is not a Pair2, including null, gives false.
        if(!(obj instanceof Pair2)) {
            return result;
        }

        Pair2 other = (Pair2)obj;
        if(java.util.Objects.equals(other.first, this.first)) {
            if(java.util.Objects.equals(other.second, this.second)) {
                return true;
            }
        }

        return result;
    }

    @Override
    public final int hashCode() {
        int firstHash;
        Object value = this.first;
        if(value == null) {
            firstHash = 0;
        }
        else {
            firstHash = value.hashCode();
        }

        int secondHash;
        value = this.second;
        if(value == null) {
            secondHash = 0;
        }
        else {
            secondHash = value.hashCode();
        }

        // Null components count as 0 and the two hashes are XORed, so swapped pairs collide, and a
        // pair of two equal components, such as (a, a), always hashes to 0.
        return firstHash ^ secondHash;
    }

    @Override
    public final String toString() {
        // Null components print as null, for example Pair{a null}.
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
