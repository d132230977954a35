/*
 * Minimal optional holder: the no-argument constructor makes an empty instance, the one-argument
 * constructor refuses null with NullPointerException, and get throws NoSuchElementException when
 * empty, so check isPresent first.
 */
package app.support2;

import java.util.NoSuchElementException;

public final class Optional2 {
    public final Object value;

    public Object get() {
        if (value != null) {
            return value;
        }
        throw new NoSuchElementException("No value present");
    }

    public boolean isPresent() {
        return this.value != null;
    }

    public Optional2() {
        this.value = null;
    }

    public Optional2(Object value) {
        if (value != null) {
            this.value = value;
        } else {
            throw new NullPointerException("value for optional is empty.");
        }
    }
}
