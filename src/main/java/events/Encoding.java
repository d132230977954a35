package events;

public final class Encoding {

    public final String name;

    public Encoding(String name) {
        // Rejecting null here means equals and hashCode never see a null name.
        if (name == null) {
            throw new NullPointerException("name is null");
        }
        this.name = name;
    }

    /**
     * Compares the specified object with this encoding for equality. The {@code name} field is used
     * for determining equality.
     */

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Encoding)) {
            return false;
        }
        String name = ((Encoding) o).name;
        return this.name.equals(name);
    }

    /**
     * Returns a hash code value for the object. This method is supported for the benefit of hash
     * tables.
     */
    @Override
    public final int hashCode() {
        // The hash is (1 * 1000003) XOR name.hashCode(), so it depends only on the name.
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= name.hashCode();
        return h$;
    }

    @Override
    public final String toString() {
        return "Encoding{"
                + "name=" + "\"" + name + "\""
                + "}";
    }
}
