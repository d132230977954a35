/*
 * Stores in state what z_2.D returns for a new CounterValue of the given int.
 */
package ui.state;

import i0.b1;
import i0.v0_2;
import i0.z_2;

public final class CounterHolder {
    public final b1 state;

    public CounterHolder(int value) {
        this.state = z_2.D(new CounterValue(value), v0_2.s);
    }
}
