/*
 * Collects emitted actions into a shared list and publishes to the y0_2 state whether that list is
 * non-empty. The kind given at construction picks which action types add and which remove. Kind 0
 * uses AddEvent and RemoveEvent, kind 1 uses ClearAction and RemoveAction, and any other kind uses
 * AddAction with DeleteAction or SetAction. An action of any other type changes nothing, but the
 * flag is still republished.
 */
package app.state2;

import java.util.ArrayList;

import i0.y0_2;

import mm.n_2;

import xp.j_2;

public final class ListCollector implements j_2 {
    
    /**
     * Selects the branch in emit; any value other than 0 or 1 takes the default branch.
     */
    public final int kind;
    public final ArrayList items;
    public final y0_2 countState;

    public ListCollector(ArrayList arrayList, y0_2 state, int kind) {
        this.kind = kind;
        this.items = arrayList;
        this.countState = state;
    }

    @Override
    public final Object emit(Object obj, qm.d_2 continuation) {
        switch (this.kind) {
            case 0:
                Action action = (Action) obj;
                boolean z = action instanceof AddEvent;
                ArrayList arrayList = this.items;
                if (z) {
                    arrayList.add(action);
                } else if (action instanceof RemoveEvent) {
                    // remove(Object) drops only the first equal element; an item that is not in
                    // the list leaves the list unchanged.
                    arrayList.remove(((RemoveEvent) action).item);
                }
                // For example, one add followed by its matching remove sets true and then false.
                this.countState.setValue(Boolean.valueOf(!arrayList.isEmpty()));
                break;
            case 1:
                Action action2 = (Action) obj;
                boolean z2 = action2 instanceof ClearAction;
                ArrayList arrayList2 = this.items;
                if (z2) {
                    arrayList2.add(action2);
                } else if (action2 instanceof RemoveAction) {
                    arrayList2.remove(((RemoveAction) action2).target);
                }
                this.countState.setValue(Boolean.valueOf(!arrayList2.isEmpty()));
                break;
            default:
                Action action3 = (Action) obj;
                boolean z3 = action3 instanceof AddAction;
                ArrayList arrayList3 = this.items;
                if (z3) {
                    arrayList3.add(action3);
                } else if (action3 instanceof DeleteAction) {
                    arrayList3.remove(((DeleteAction) action3).target);
                } else if (action3 instanceof SetAction) {
                    arrayList3.remove(((SetAction) action3).value);
                }
                Boolean valueOf = Boolean.valueOf(!arrayList3.isEmpty());
                this.countState.setValue(valueOf);
                break;
        }
        // Never suspends, so each emit completes right away.
        return n_2.a;
    }
}
