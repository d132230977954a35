package app.insets;

import androidx.lifecycle.c1_2;

public final class StateHolders {
    public final c1_2 fifth;
    public final c1_2 first;
    public final c1_2 fourth;
    public final c1_2 second;
    public final c1_2 third;

    public StateHolders() {
        // All five holders are built with the same argument, 10.
        int i = 10;
        this.first = new c1_2(i);
        this.second = new c1_2(i);
        this.third = new c1_2(i);
        this.fourth = new c1_2(i);
        this.fifth = new c1_2(i);
    }
}
