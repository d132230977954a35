/*
 * Supplies an empty typed array whose length equals the number of flows. The element type is
 * chosen by kind: 0 gives board sources, 1 board progress, 2 export progress, 3 Trello export
 * progress, and any other kind board details. CombinedFlow hands it to yp.b_2.a alongside the same
 * flows.
 */
package app.library;

public final class ArrayFactory implements an.a_2 {
    public final xp.i_2[] flows;
    public final int kind;

    public ArrayFactory(xp.i_2[] flows, int kind) {
        this.kind = kind;
        this.flows = flows;
    }

    @Override
    public final Object invoke() {
        int size;
        switch(this.kind) {
            case 0:
                return new BoardSource[flows.length];
            case 1:
                size = flows.length;
                return new boards.BoardProgress[size];
            case 2:
                size = flows.length;
                return new app.export2.ExportProgress[size];
            case 3:
                size = flows.length;
                return new app.trello.export2.TrelloExportProgress[size];
            default:
                size = flows.length;
                return new app.note.BoardDetails[size];
        }
    }
}
