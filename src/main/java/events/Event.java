package events;

public final class Event {

    /**
     * Gets the event payload.
     */
    public final Object payload;


    /**
     * Must not be null. equals, hashCode and toString use it directly.
     */
    public final Priority priority;

    public Event(Object payload, Priority priority) {
        this.payload = payload;
        this.priority = priority;
    }

    /**
     * Compares the specified object with this event for equality by payload and priority.
     */

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Event)) {
            return false;
        }
        Event that = (Event) obj;

        // The constructor does not check for null, so a null payload or priority makes equals
        // throw.
        return this.payload.equals(that.payload)
                && this.priority.equals(that.priority);
    }

    /**
     * Uses the same two fields as equals, so equal events hash alike.
     */
    @Override
    public final int hashCode() {
        // the absent code, product data and event context each contribute 0
        int h$ = 1;
        h$ *= 1000003;
        h$ *= 1000003;
        h$ ^= this.payload.hashCode();
        h$ *= 1000003;
        h$ ^= this.priority.hashCode();
        h$ *= 1000003;
        h$ *= 1000003;
        return h$;
    }

    @Override
    public final String toString() {
        // code, productData and eventContext always print as null.
        return "Event{"
                + "code=" + null + ", "
                + "payload=" + payload + ", "
                + "priority=" + priority + ", "
                + "productData=" + null + ", "
                + "eventContext=" + null
                + "}";
    }
}
